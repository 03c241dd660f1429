/*
 * Dialog button handler that calls applyCalculatedParameter(true) on GPSLocalizationActivity, then
 * dismisses the dialog, ignoring any exception the dismissal throws.
 */
package com.bratania.setting.correct;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final GPSLocalizationActivity activity;

    ConfirmClickListener(GPSLocalizationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.applyCalculatedParameter(true);
        try {
            dialog.dismiss();
        } catch (Exception e) {
            // ignored
        }
    }
}
