/*
 * Runs the export as a LongOpDialog callback. run stores the result of
 * GISNoDBFExportActivity.runExport and copies its success flag into exportDone. onComplete then
 * passes exportedFiles to the activity and runs the optional callback.
 */
package com.bratania.gis.exp;

import com.bratania.base.LongOpDialog;

class NoDBFExportLoadTask extends LongOpDialog.ProgressCallback {
    GISNoDBFExportActivity.ExportResult params;
    final GISNoDBFExportActivity activity;
    final Runnable callback;

    NoDBFExportLoadTask(GISNoDBFExportActivity activity, Runnable callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.params = GISNoDBFExportActivity.runExport(this.activity, this);
        this.activity.exportDone = this.params.success;
    }

    @Override
    public void onComplete() {
        // Reads params, which only run assigns, so it needs run to have completed first; otherwise
        // params is null here.
        this.activity.exportedFiles = this.params.exportedFiles;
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
