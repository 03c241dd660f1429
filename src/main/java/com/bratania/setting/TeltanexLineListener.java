/*
 * Dialog click handler that writes the chosen warningRangeOptions entry into warningRangeInput and
 * dismisses the dialog; which indexes that array directly.
 */
package com.bratania.setting;

import android.content.DialogInterface;

class TeltanexLineListener implements DialogInterface.OnClickListener {

	final SettingTeltanexLineActivity activity;
	TeltanexLineListener(SettingTeltanexLineActivity ctl) {
		activity = ctl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.warningRangeInput.setText(activity.warningRangeOptions[which]);
		dialog.dismiss();
	}
}
