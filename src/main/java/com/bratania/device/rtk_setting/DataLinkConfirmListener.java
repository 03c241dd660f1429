/*
 * Confirm-button handler that passes the dialog back to the activity through setDialogShowing with
 * true, and does nothing else itself.
 */
package com.bratania.device.rtk_setting;

import android.content.DialogInterface;

class DataLinkConfirmListener implements DialogInterface.OnClickListener {

	final DataLinkStateSetActivity  activity;

	DataLinkConfirmListener(DataLinkStateSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.setDialogShowing(true, dialog);
	}
}
