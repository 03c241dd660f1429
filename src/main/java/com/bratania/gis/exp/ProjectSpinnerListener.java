/*
 * Reacts to each spinner selection by opening a LongOpDialog with the loading-data message. Its
 * callback reloads geometry types through GISExportActivity.loadGeomTypes in run and calls
 * fillGeomSpinner in onComplete; the selected text and param go unused.
 */
package com.bratania.gis.exp;

import android.view.View;

import com.bratania.base.LongOpDialog;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

class ProjectSpinnerListener implements GeoDropDownSpinner.SimpleSelectionListener {
    /**
     * Kept so the anonymous callback can pass this same activity to both static calls.
     */
    final GISExportActivity activity;

    ProjectSpinnerListener(GISExportActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onItemSelected2(View view, String text, String param) {
        LongOpDialog.show(this.activity, R.string.string_loading_data, new LongOpDialog.ProgressCallback() {
            @Override
            public void run() {
                GISExportActivity.loadGeomTypes(activity);
            }

            @Override
            public void onComplete() {
                GISExportActivity.fillGeomSpinner(activity);
            }

            @Override
            public void onError() {
            }


            public void onCancelled() {
            }
        }, false);
    }
}
