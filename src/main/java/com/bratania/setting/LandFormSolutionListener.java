/*
 * Spinner selection handler that turns the selected position into a GnssSolutionStatus and stores
 * it in the activity's solutionStatus field.
 */
package com.bratania.setting;

import android.view.View;
import android.widget.AdapterView;

import com.geo.parse.GnssSolutionStatus;

class LandFormSolutionListener implements AdapterView.OnItemSelectedListener{

	final SettingLandFormConfigActivity activity;
	LandFormSolutionListener(SettingLandFormConfigActivity parent) {
		activity = parent;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int which,
			long id) {
		// Positions 0 to 3 map in order to ST_GPS_FIX, ST_DGPS_FIX, ST_FRTK_FIX and ST_RTK_FIX;
		// any other position leaves solutionStatus unchanged.
		switch (which) {
		case 0:
			activity.solutionStatus = GnssSolutionStatus.ST_GPS_FIX;
			break;

		case 1:
			activity.solutionStatus = GnssSolutionStatus.ST_DGPS_FIX;
			break;

		case 2:
			activity.solutionStatus = GnssSolutionStatus.ST_FRTK_FIX;
			break;

		case 3:
			activity.solutionStatus = GnssSolutionStatus.ST_RTK_FIX;
			break;
		}
	}

	/**
	 * Clearing the selection keeps whatever status was last set.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
