/*
 * Button handler that flags a GPS reset as pending on the activity, clears its gpsHandler, then
 * dismisses the dialog.
 */
package com.bratania.cube;

import android.content.DialogInterface;

class DialogDismissClickListener implements DialogInterface.OnClickListener {
	final MainNavigationActivityCube activity;
	
	DialogDismissClickListener(final MainNavigationActivityCube theActivity) {
		activity = theActivity;
	}
	
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
    	activity.gpsResetPending = true;
    	activity.gpsHandler = null;
        dialog.dismiss();
	}
}
