/*
 * Shows the point name and raw record rate rows while the box is checked and hides both otherwise,
 * with 0 as VISIBLE and 8 as GONE. Unlike the rover listener, it has no device type exception.
 */
package com.bratania.device.rtk_setting;

import android.widget.CompoundButton;

import com.bratania.cube.v5.R;

class UbloxCheckedListener implements CompoundButton.OnCheckedChangeListener {

	final UbloxRoverSetActivity  activity;

	UbloxCheckedListener(UbloxRoverSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		this.activity.setViewVisibility(R.id.linearLayout_PointName, isChecked?0:8);
		this.activity.setViewVisibility(R.id.layoutrawrecordrate, isChecked?0:8);
	}
}
