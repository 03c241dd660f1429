/*
 * Shows the raw data panel while the box is checked and hides it otherwise. Here 0 and 8 are
 * View.VISIBLE and View.GONE.
 */
package com.bratania.device.rtk_setting;

import android.widget.CompoundButton;

import com.bratania.cube.v5.R;

class RawDataToggleListener implements CompoundButton.OnCheckedChangeListener {

	final BaseSetActivity  activity;

	RawDataToggleListener(BaseSetActivity activity) {
		this.activity = activity;
	 }

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		this.activity.setViewVisibility(R.id.raw_data_panel, isChecked?0:8);
	}
}
