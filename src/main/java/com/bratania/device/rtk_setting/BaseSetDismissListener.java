/*
 * Closes the dialog whose button was pressed; the activity passed to the constructor is not kept.
 */
package com.bratania.device.rtk_setting;

import android.content.DialogInterface;

class BaseSetDismissListener implements DialogInterface.OnClickListener {

	BaseSetDismissListener(BaseSetActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
