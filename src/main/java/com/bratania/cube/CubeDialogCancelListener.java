/*
 * On cancel, drops the activity's gpsHandler reference and then dismisses the dialog, the same
 * steps CubeDialogClickListener takes on a button press.
 */
package com.bratania.cube;

import android.content.DialogInterface;

class CubeDialogCancelListener implements DialogInterface.OnCancelListener {
    final MainNavigationActivityCube activity;

    CubeDialogCancelListener(MainNavigationActivityCube mainNavigationActivityCube) {
        this.activity = mainNavigationActivityCube;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.gpsHandler = null;
        dialog.dismiss();
    }
}
