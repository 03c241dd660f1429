/*
 * Finishes the whole rover setup activity when the dialog button is pressed, not just the dialog.
 */
package com.bratania.device.rtk_setting;

import android.content.DialogInterface;

class RoverSetFinishListener implements DialogInterface.OnClickListener {

	final RoverSetActivity  activity;

	RoverSetFinishListener(RoverSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
