/*
 * Any button click clears the activity's gpsHandler reference and dismisses the dialog, matching
 * what CubeDialogCancelListener does on cancel.
 */
package com.bratania.cube;

import android.content.DialogInterface;

class CubeDialogClickListener implements DialogInterface.OnClickListener {
    final MainNavigationActivityCube activity;

    CubeDialogClickListener(MainNavigationActivityCube mainNavigationActivityCube) {
        this.activity = mainNavigationActivityCube;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.gpsHandler = null;
        dialog.dismiss();
    }
}
