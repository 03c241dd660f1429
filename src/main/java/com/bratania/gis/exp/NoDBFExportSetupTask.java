/*
 * Prepares the screen for exports without DBF. run reads the share flag, then the export
 * arguments, then the geometry types, in that order. onComplete then calls populateGeomSpinner on
 * the same activity.
 */
package com.bratania.gis.exp;

import com.bratania.base.LongOpDialog;

class NoDBFExportSetupTask extends LongOpDialog.ProgressCallback {
    final GISNoDBFExportActivity activity;

    NoDBFExportSetupTask(GISNoDBFExportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        GISNoDBFExportActivity.readShareFlag(this.activity);
        GISNoDBFExportActivity.loadExportArgs(this.activity);
        GISNoDBFExportActivity.loadGeomTypes(this.activity);
    }

    @Override
    public void onComplete() {
        GISNoDBFExportActivity.populateGeomSpinner(this.activity);
    }

    @Override
    public void onError() {
    }


    public void onCancelled() {
    }
}
