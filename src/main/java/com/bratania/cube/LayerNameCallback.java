/*
 * Handles the OK result of a one-value query opened from the CAD layers screen. It reads the
 * entered text from the global object registry, rejects a name that already exists with a toast,
 * and otherwise selects, refreshes and scrolls to the layer that findByUuid returns for that text.
 */
package com.bratania.cube;

import android.content.Intent;

import cad.model.Layer;
import app.refs.GlobalObjRefsMgr;

import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.v5.R;

class LayerNameCallback extends ActivityResultHandler {
    final CADLayersActivity layerActivity;

    LayerNameCallback(CADLayersActivity owner) {
        this.layerActivity = owner;
    }

    @Override
    public void onOkResult(Intent result) {
        // The parameters arrive through the registry under a fixed key, not through the Intent; a
        // null entry ends the handler without any message.
        QueryUserForOneValue.QueryParams params =
                (QueryUserForOneValue.QueryParams) GlobalObjRefsMgr.requireInstance().take("QueryUserForOneValueParams");
        if (params != null) {
            String newLayerName = params.result;
            if (newLayerName != null) {
                // Surrounding whitespace is dropped, so a blank entry does nothing.
                newLayerName = newLayerName.trim();
                if (!newLayerName.isEmpty()) {
                    if (layerActivity.layerManager.findByName(newLayerName) != null) {
                        layerActivity.showToastResource(R.string.layer_namemustbeunique, 0, false);
                    } else {
                        Layer currentLayer = layerActivity.layerManager.findByUuid(newLayerName);
                        if (currentLayer != null) {
                            layerActivity.selectedLayer = currentLayer;
                            layerActivity.refreshLayers();
                            // Scrolls the list to the adapter position of the layer that was just
                            // selected.
                            layerActivity.layerListView.smoothScrollToPosition(layerActivity.layerAdapter.getPosition(currentLayer));
                        }
                    }
                }
            }
        }
    }
}
