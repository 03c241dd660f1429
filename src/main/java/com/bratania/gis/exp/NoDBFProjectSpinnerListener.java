/*
 * Reacts to each spinner selection by opening a LongOpDialog with the loading-data message. Its
 * callback calls GISNoDBFExportActivity.countEntities in run and updateCounts in onComplete; the
 * selected text and param go unused.
 */
package com.bratania.gis.exp;

import android.view.View;

import com.bratania.base.LongOpDialog;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

class NoDBFProjectSpinnerListener implements GeoDropDownSpinner.SimpleSelectionListener {
    /**
     * Kept so the anonymous callback can pass this same activity to both static calls.
     */
    final GISNoDBFExportActivity activity;

    NoDBFProjectSpinnerListener(GISNoDBFExportActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onItemSelected2(View view, String text, String param) {
        LongOpDialog.show(this.activity, R.string.string_loading_data, new LongOpDialog.ProgressCallback() {
            @Override
            public void run() {
                GISNoDBFExportActivity.countEntities(activity);
            }

            @Override
            public void onComplete() {
                GISNoDBFExportActivity.updateCounts(activity);
            }

            @Override
            public void onError() {
            }


            public void onCancelled() {
            }
        }, false);
    }
}
