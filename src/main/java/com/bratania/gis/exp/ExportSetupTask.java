/*
 * Prepares the export screen. run calls four GISExportActivity loaders in a fixed order: share
 * flag, intent extras, layers, then repository names. onComplete then calls fillRepoSpinner on the
 * same activity.
 */
package com.bratania.gis.exp;

import com.bratania.base.LongOpDialog;

class ExportSetupTask extends LongOpDialog.ProgressCallback {
    final GISExportActivity activity;

    ExportSetupTask(GISExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        GISExportActivity.readShareFlag(this.activity);
        GISExportActivity.readIntentExtras(this.activity);
        GISExportActivity.loadLayers(this.activity);
        GISExportActivity.loadRepoNames(this.activity);
    }

    @Override
    public void onComplete() {
        GISExportActivity.fillRepoSpinner(this.activity);
    }

    @Override
    public void onError() {
    }


    public void onCancelled() {
    }
}
