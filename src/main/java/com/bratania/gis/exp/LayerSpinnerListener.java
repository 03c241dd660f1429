/*
 * Reacts to each spinner selection by opening a LongOpDialog with the loading-data message. Its
 * callback calls GISExportActivity.countFeatures in run and showCounts in onComplete, and ignores
 * the selected text and param.
 */
package com.bratania.gis.exp;

import android.view.View;

import com.bratania.base.LongOpDialog;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

class LayerSpinnerListener implements GeoDropDownSpinner.SimpleSelectionListener {
    /**
     * Kept so the anonymous callback below can pass this same activity to both static calls.
     */
    final GISExportActivity activity;

    LayerSpinnerListener(GISExportActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onItemSelected2(View view, String text, String param) {
        LongOpDialog.show(this.activity, R.string.string_loading_data, new LongOpDialog.ProgressCallback() {
            @Override
            public void run() {
                GISExportActivity.countFeatures(activity);
            }

            @Override
            public void onComplete() {
                GISExportActivity.showCounts(activity);
            }

            @Override
            public void onError() {
            }


            public void onCancelled() {
            }
        }, false);
    }
}
