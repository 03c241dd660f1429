/*
 * Handles the reset-done message when it is cancelled (by Back or a touch outside) by clearing the
 * activity's gpsHandler, as the OK path does.
 */
package com.bratania.cube;

import android.content.DialogInterface;

/**
 * The reset-done message closed without OK: as GpsResetDoneClickListener.
 */
class GpsResetDoneCancelListener implements DialogInterface.OnCancelListener {
    final MainNavigationActivityCube activity;

    GpsResetDoneCancelListener(MainNavigationActivityCube activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.gpsHandler = null;
    }
}
