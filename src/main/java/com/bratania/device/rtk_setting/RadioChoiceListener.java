/*
 * Handles a choice in the baud-rate dialog: the chosen index selects the name from baudNames,
 * which is shown in baudText, and then the dialog closes.
 */
package com.bratania.device.rtk_setting;

import android.content.DialogInterface;

class RadioChoiceListener implements DialogInterface.OnClickListener {
	final ExternalRadioSetActivity activity;

	RadioChoiceListener(ExternalRadioSetActivity externalRadioSetActivity) {
		activity = externalRadioSetActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.baudText.setText(activity.baudNames[which]);
		dialog.dismiss();
	}
}
