/*
 * Switches rover setup rows with the checkbox: 0 shows them and 8 hides them.
 */
package com.bratania.device.rtk_setting;

import android.widget.CompoundButton;

import com.bratania.cube.v5.R;

class RoverRadioListener implements CompoundButton.OnCheckedChangeListener {

	final RoverSetActivity  activity;

	RoverRadioListener(RoverSetActivity activity) {
	    this.activity = activity;
	 }

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// The point name row stays untouched for these two types
		switch(this.activity.deviceType.ordinal()) {
		// For device type ordinals 9 and 10, the point name row keeps its current visibility.
		// Every type still switches the raw record rate row below.
		case 9: 
		case 10: 
		   break;
		default: 
		   this.activity.setViewVisibility(R.id.linearLayout_PointName, isChecked?0:8);
		}

		this.activity.setViewVisibility(R.id.layoutrawrecordrate, isChecked?0:8);
	}
}
