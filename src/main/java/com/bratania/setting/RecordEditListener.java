/*
 * Dialog click handler that puts the chosen sampleIntervals entry into the activity's editText
 * view, then dismisses the dialog.
 */
package com.bratania.setting;

import android.content.DialogInterface;

import com.bratania.cube.v5.R;

class RecordEditListener implements DialogInterface.OnClickListener {

	final SettingRecordConfigActivity activity;
	RecordEditListener(SettingRecordConfigActivity ctl) {
		activity = ctl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setTextOrButtonText(R.id.editText, activity.sampleIntervals[which]);
		dialog.dismiss();
	}
}
