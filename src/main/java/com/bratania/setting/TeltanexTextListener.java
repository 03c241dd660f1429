/*
 * Dialog click handler that writes the chosen sizeOptions entry into sizeInput and dismisses the
 * dialog; which indexes that array directly.
 */
package com.bratania.setting;

import android.content.DialogInterface;

class TeltanexTextListener implements DialogInterface.OnClickListener {

	final SettingTeltanexLineActivity activity;
	TeltanexTextListener(SettingTeltanexLineActivity ctl) {
		activity = ctl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.sizeInput.setText(activity.sizeOptions[which]);
		dialog.dismiss();
	}
}
