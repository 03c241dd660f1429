/*
 * On an OK result, loads the shared TeltanexRangeList from the file named in the RootPath extra
 * and then refreshes the activity.
 */
package com.bratania.setting;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.config.TeltanexRangeList;

class SurveyAreaRootPathHandler extends ActivityResultHandler {

	final SurveyAreaSettingActivity activity;
	SurveyAreaRootPathHandler(SurveyAreaSettingActivity ctl) {
		super();
		activity = ctl;
	}

	@Override
	public void onOkResult(Intent data) {
		// A missing intent or RootPath extra leaves both the list and the screen unchanged.
		if(data != null) {
			String tPath = data.getStringExtra("RootPath");
			if(tPath != null) {
                TeltanexRangeList.getInstance().loadFromFile(tPath);
                activity.refresh();
            }
		}
	}
}
