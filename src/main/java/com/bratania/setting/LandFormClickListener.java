/*
 * View click handler that opens the activity's limit dialog through the static showLimitDialog,
 * passing the held activity.
 */
package com.bratania.setting;

import android.view.View;

class LandFormClickListener implements View.OnClickListener{

	final SettingLandFormConfigActivity activity;
	LandFormClickListener(SettingLandFormConfigActivity ctl) {
		this.activity = ctl;
	}

	@Override
	public void onClick(View v) {
		SettingLandFormConfigActivity.showLimitDialog(activity);
	}

}
