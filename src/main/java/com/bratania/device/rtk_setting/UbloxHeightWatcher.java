/*
 * Recomputes the antenna height field each time the measured height text changes.
 */
package com.bratania.device.rtk_setting;

import android.text.Editable;
import android.text.TextWatcher;

import com.bratania.base.UnitUtils;

class UbloxHeightWatcher implements TextWatcher {

	final UbloxRoverSetActivity  activity;

	UbloxHeightWatcher(UbloxRoverSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// The typed text is parsed with parseUnitInput and stored as the antenna model's default
		// height.
		double measureHeight = UnitUtils.parseUnitInput(this.activity.et_MeasureHeight.getInputText());
		this.activity.antennaHeight.setDefaultHeight(measureHeight);
		// The model's phase center value is then shown in the antenna height field, formatted with
		// 3 digits.
		String antennaHeightText = UnitUtils.formatLengthDigits(this.activity.antennaHeight.getPhaseCenter(), 3);
		this.activity.et_AntennaHeight.setText(antennaHeightText);
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
	}
}
