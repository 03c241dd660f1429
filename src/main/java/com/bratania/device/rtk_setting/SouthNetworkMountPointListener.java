/*
 * Dialog list handler that writes the element of the activity's mountPoints at the tapped index
 * into the edittext_MountPoint field, then dismisses the dialog.
 */
package com.bratania.device.rtk_setting;

import android.content.DialogInterface;

import com.bratania.cube.v5.R;

class SouthNetworkMountPointListener implements DialogInterface.OnClickListener {
    final SouthNetworkSetActivity activity;

    SouthNetworkMountPointListener(SouthNetworkSetActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.setTextOrButtonText(R.id.edittext_MountPoint, activity.mountPoints[which]);
        dialog.dismiss();
    }
}
