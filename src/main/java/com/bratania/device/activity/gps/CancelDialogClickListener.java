/*
 * Handles a dialog's cancel button: it closes the dialog, drops the activity's pending device
 * configuration and ends the activity.
 */
package com.bratania.device.activity.gps;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final GPSDeviceConnectActivity activity;

    CancelDialogClickListener(GPSDeviceConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.activity.pendingConfig = null;
        this.activity.finish();
    }
}
