/*
 * Dialog button handler that calls applyCalculatedParameter(false) on GPSLocalizationActivity,
 * then dismisses the dialog, ignoring any exception the dismissal throws.
 */
package com.bratania.setting.correct;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final GPSLocalizationActivity activity;

    CancelClickListener(GPSLocalizationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.applyCalculatedParameter(false);
        try {
            dialog.dismiss();
        } catch (Exception e) {
            // ignored
        }
    }
}
