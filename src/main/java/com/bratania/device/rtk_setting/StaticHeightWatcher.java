/*
 * Updates the computed height field on the static setup screen each time the measuring height text
 * changes.
 */
package com.bratania.device.rtk_setting;

import android.text.Editable;
import android.text.TextWatcher;

import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;

class StaticHeightWatcher implements TextWatcher {

	final StaticSetActivity  activity;

	StaticHeightWatcher(StaticSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// The trimmed text is parsed and set as the error model's sigma, so surrounding spaces do
		// not affect parsing.
		double antennaHeight = UnitUtils.parseUnitInput(this.activity.measuringHeightEdit.getInputText().trim());
		this.activity.staticSession.ephemeris.errorModel.setSigma(antennaHeight);
		// The model's computed error is shown in edittext7 with 3 digits, and always reflects the
		// sigma just set.
		String antennaHeightText = UnitUtils.formatLengthDigits(this.activity.staticSession.ephemeris.errorModel.computeError(), 3);
		this.activity.setTextOrButtonText(R.id.edittext7, antennaHeightText);
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
	}
}
