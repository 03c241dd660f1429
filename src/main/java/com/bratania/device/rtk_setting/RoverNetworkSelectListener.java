/*
 * Dialog list handler: the tapped index picks an element of the activity's mountPoints, which is
 * written into mountPointEdit before the dialog is dismissed.
 */
package com.bratania.device.rtk_setting;

import android.content.DialogInterface;

class RoverNetworkSelectListener implements DialogInterface.OnClickListener {

    final RoverNetworkSetActivity activity;

    RoverNetworkSelectListener(RoverNetworkSetActivity roverNetworkSetActivity) {
        this.activity = roverNetworkSetActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.mountPointEdit.setText(activity.mountPoints[which]);
        dialog.dismiss();
    }
}
