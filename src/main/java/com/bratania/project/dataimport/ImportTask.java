/*
 * A long operation that reloads the point layer, reporting progress through this task over the
 * range 0 to 100. On completion it closes the import activity with RESULT_OK and an empty intent.
 * Error and cancel do nothing and leave the activity as it is.
 */
package com.bratania.project.dataimport;

import android.app.Activity;
import android.content.Intent;

import com.bratania.base.LongOpDialog;
import com.bratania.project.data.PointLayer;

class ImportTask extends LongOpDialog.ProgressCallback {

    final mcProjectDataImportActivity activity;

    ImportTask(mcProjectDataImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PointLayer.getInstance().reloadPoints(this, 0, 100);
    }

    @Override
    public void onComplete() {
        final Intent resultIntent = new Intent();
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }

    @Override
    public void onError() {}


    public void onCancel() {}

} // ImportTask
