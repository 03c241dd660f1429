package com.bratania.cube;

import android.content.Intent;

import cad.model.Layer;
import com.bratania.base.ActivityResultHandler;

/**
 * Handles the result of a layer line type selection from the CAD Layer List.
 * See also {@link CADLayersActivity}.
 */
class LayerTypeHandler extends ActivityResultHandler {

    private final CADLayersActivity activity;

    LayerTypeHandler(CADLayersActivity act) {
        activity = act;
    }

    @Override
    public void onOkResult(Intent data) {
        // Nothing changes unless data is present, LAYERID is non-negative, the layer exists and
        // LTYPEID is non-negative. The -1 defaults stand for missing extras.
        if (data != null) {
            long layerid = data.getLongExtra("LAYERID", -1L);
            if (layerid >= 0L) {
                Layer l = activity.layerManager.findById(layerid);
                if (l != null) {
                    int rLastSel = data.getIntExtra("LTYPEID", -1);
                    if (rLastSel >= 0) {
                        // Store the chosen line type on the layer:
                        l.lineWeight = rLastSel;
                        // Saved before the refresh, so the list shows the stored line type.
                        activity.layerManager.update(l);
                        activity.refreshLayers();
                    }
                }
            }
        }
    }
}
