/*
 * Closes the dialog on click; the activity passed to the constructor is ignored.
 */
package com.bratania.device.rtk_setting;

import android.content.DialogInterface;

class StaticSetDismissListener implements DialogInterface.OnClickListener {

	StaticSetDismissListener(StaticSetActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
