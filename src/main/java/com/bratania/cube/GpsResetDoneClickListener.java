package com.bratania.cube;

import android.content.DialogInterface;

/**
 * Closes the reset-done message. Clearing gpsHandler lets the next receiver reply schedule the
 * reset check again.
 */
class GpsResetDoneClickListener implements DialogInterface.OnClickListener {
    final MainNavigationActivityCube activity;

    GpsResetDoneClickListener(MainNavigationActivityCube activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.gpsHandler = null;
    }
}
