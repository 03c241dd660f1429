/*
 * Relabels the three coordinate captions of the add-point screen when a coordinate-type selection
 * changes, so the same three input fields can hold plane, geodetic or ECEF values.
 */
package com.bratania.project.points_ui;

import android.view.View;
import android.widget.AdapterView;

import com.bratania.cube.v5.R;

class CoordLabelSelectListener implements AdapterView.OnItemSelectedListener {

	//dependency
	final AddLocalCoordsPointActivity activity;

	CoordLabelSelectListener(AddLocalCoordsPointActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 gives northing, easting and elevation, 1 gives latitude, longitude and
		// altitude, and 2 gives ECEF X, Y and Z. Any other position keeps the captions that were
		// last set.
		if (position == 0) {
			activity.tv_x.setText(activity.getString(R.string.textview_northing));
			activity.tv_y.setText(activity.getString(R.string.textview_easting));
			activity.tv_h.setText(activity.getString(R.string.textview_elevation));
		} else if (position == 1) {
			activity.tv_x.setText(activity.getString(R.string.textview_latitude));
			activity.tv_y.setText(activity.getString(R.string.textview_longitude));
			activity.tv_h.setText(activity.getString(R.string.textview_altitude));
		} else if (position == 2) {
			activity.tv_x.setText(activity.getString(R.string.ecef_x));
			activity.tv_y.setText(activity.getString(R.string.ecef_y));
			activity.tv_h.setText(activity.getString(R.string.ecef_z));
		}
	}
}
