/*
 * Click handler with an empty body; the activity passed in is not kept.
 */
package com.bratania.device.rtk_setting;

import android.content.DialogInterface;

class RoverSetEmptyClickListener implements DialogInterface.OnClickListener {

	RoverSetEmptyClickListener(RoverSetActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
