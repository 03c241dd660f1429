/*
 * Dialog click handler that writes the chosen mileageOptions entry into mileageInput and dismisses
 * the dialog; which indexes that array directly.
 */
package com.bratania.setting;

import android.content.DialogInterface;

class TeltanexLabelListener implements DialogInterface.OnClickListener {

	final SettingTeltanexLineActivity activity;
	TeltanexLabelListener(SettingTeltanexLineActivity ctl) {
		activity = ctl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.mileageInput.setText(activity.mileageOptions[which]);
		dialog.dismiss();
	}
}
