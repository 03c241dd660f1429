/*
 * Reloads the feature-set list each time an item in the linked drop-down is chosen. The work runs
 * through a LongOpDialog showing the loading-data message: run fills the activity's feature-set
 * names and onComplete shows them, while onStart and onError do nothing.
 */
package com.bratania.gis.ui;

import android.view.View;

import com.bratania.base.LongOpDialog;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

class LoadingSpinnerListener implements GeoDropDownSpinner.SimpleSelectionListener {
    final SelectGISFeaturesRepoAndSetToExportActivity activity;

    LoadingSpinnerListener(SelectGISFeaturesRepoAndSetToExportActivity selectGISFeaturesRepoAndSetToExportActivity) {
        this.activity = selectGISFeaturesRepoAndSetToExportActivity;
    }

    @Override
    public void onItemSelected2(View view, String code, String value) {
        // Every selection triggers a new load under the "loading data" dialog. The feature-set
        // view is filled in run and shown in onComplete.
        LongOpDialog.show(this.activity, R.string.string_loading_data, new LongOpDialog.ProgressCallback() {
            @Override
            public void onComplete() {
                SelectGISFeaturesRepoAndSetToExportActivity.showFeatSetNames(LoadingSpinnerListener.this.activity);
            }

            @Override
            public void run() {
                SelectGISFeaturesRepoAndSetToExportActivity.fillFeatSetNames(LoadingSpinnerListener.this.activity);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onError() {
            }
        }, false);
    }
}
