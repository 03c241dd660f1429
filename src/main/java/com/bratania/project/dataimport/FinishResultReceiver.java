/*
 * A result handler that closes the import activity once a launched activity returns OK, passing
 * RESULT_OK back with an empty intent and ignoring the returned data.
 */
package com.bratania.project.dataimport;

import android.app.Activity;
import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

class FinishResultReceiver extends ActivityResultHandler {

    final mcProjectDataImportActivity activity;

    FinishResultReceiver(mcProjectDataImportActivity activity) {
        this.activity = activity;
    }

    /** Finishes the import activity with an OK result. */
    @Override
    public void onOkResult(Intent data) {
        final Intent resultIntent = new Intent();
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    } // onOKResult

} // FinishResultReceiver
