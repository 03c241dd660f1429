/*
 * When the launched activity returns OK, this handler ends the import activity with RESULT_OK and
 * an empty result intent, ignoring the data that came back.
 */
package com.bratania.project.dataimport;

import android.app.Activity;
import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

class CloseResultReceiver extends ActivityResultHandler {

    final mcProjectDataImportActivity activity;

    CloseResultReceiver(mcProjectDataImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOkResult(Intent data) {
        final Intent resultIntent = new Intent();
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    } // onOKResult

} // CloseResultReceiver
