/*
 * Runs the export as a LongOpDialog callback. run stores the result of
 * GISExportActivity.buildExportParams and copies its success flag onto the activity. onComplete
 * then passes the result's file list to the activity and runs the optional callback.
 */
package com.bratania.gis.exp;

import com.bratania.base.LongOpDialog;

class ExportLoadTask extends LongOpDialog.ProgressCallback {
    GISExportActivity.ExportResult params;
    final GISExportActivity activity;
    final Runnable callback;

    ExportLoadTask(GISExportActivity activity, Runnable callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.params = GISExportActivity.buildExportParams(this.activity, this);
        this.activity.exportSucceeded = this.params.success;
    }

    @Override
    public void onComplete() {
        // Reads params, which only run assigns, so it needs run to have completed first; otherwise
        // params is null here.
        this.activity.exportedFiles = this.params.files;
        if (this.callback != null) {
            this.callback.run();
        }
    }

    @Override
    public void onError() {
    }


    public void onCancelled() {
    }
}
