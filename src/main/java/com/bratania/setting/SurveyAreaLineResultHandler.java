/*
 * Turns a returned activity result into a PointRecord built from the line name and coordinate
 * extras, adds it to the shared TeltanexRangeList, and refreshes the settings screen.
 */
package com.bratania.setting;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.config.TeltanexRangeList;

import project.store.PointRecord;

class SurveyAreaLineResultHandler extends ActivityResultHandler {

	final SurveyAreaSettingActivity activity;
	SurveyAreaLineResultHandler(SurveyAreaSettingActivity ctl) {
		super();
		activity = ctl;
	}

	@Override
	public void dispatchResult(int resultCode, Intent data) {

		// The base handling runs first for every result, including one with no intent.
		super.dispatchResult(resultCode, data);

		// Only a null intent stops the add; resultCode is not checked here.
		if(data == null) {
			return;
		}

		PointRecord pt = new PointRecord();
		pt.label = data.getStringExtra("str_line_name");
		// Any coordinate extra that is absent defaults to 0.
		pt.northing = data.getDoubleExtra("dbl_point_north", 0);
		pt.easting = data.getDoubleExtra("dbl_point_east", 0);
		pt.height = data.getDoubleExtra("dbl_point_orthoelev", 0);
		TeltanexRangeList.getInstance().addRange(pt);
		activity.refresh();
	}
}
