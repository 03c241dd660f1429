/*
 * Dialog click handler that copies the chosen limitOptions entry into the activity's edAvgCount
 * view and then dismisses the dialog.
 */
package com.bratania.setting;

import android.content.DialogInterface;

import com.bratania.cube.v5.R;

class LandFormAvgCountListener implements DialogInterface.OnClickListener{

	final SettingLandFormConfigActivity activity;
	LandFormAvgCountListener(SettingLandFormConfigActivity ctl) {
		activity = ctl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which indexes limitOptions directly, so the dialog items must be listed in the same
		// order as that array.
		activity.setTextOrButtonText(R.id.edAvgCount, activity.limitOptions[which]);
		dialog.dismiss();
	}
}
