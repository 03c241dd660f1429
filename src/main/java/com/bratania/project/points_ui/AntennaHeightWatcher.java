/*
 * Keeps the antenna-height field in step with the measured-height field. After each edit, it
 * parses the measured input, hands it to the activity's calculator, and writes back the
 * phase-centre height for the current antenna.
 */
package com.bratania.project.points_ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.bratania.base.UnitUtils;

class AntennaHeightWatcher implements TextWatcher {

	//dependent
	final EditPointAntennaHeightActivity activity;

	AntennaHeightWatcher(EditPointAntennaHeightActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Reads the activity's measured-height field rather than s, so the result does not depend
		// on which field fired the event.
		double measureHeight = UnitUtils.parseUnitInput(activity.edMeasureHeight.getText().toString().trim());
		activity.calculator.setDefaultHeight(measureHeight);
		String AntennaHeight = UnitUtils.formatLengthDigits(activity.calculator.getPhaseCenterFor(activity.antenna), 3);
		activity.edAntennaHeight.setText(AntennaHeight);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
