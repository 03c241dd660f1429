/*
 * On each edit of the measuring-height field of the rover setup screen, stores the parsed height
 * as antennaParams' default height and shows the derived phase-center value in the offset field.
 */
package com.bratania.device.rtk_setting;

import android.text.Editable;
import android.text.TextWatcher;

import com.bratania.base.UnitUtils;

class RoverHeightWatcher implements TextWatcher {
	final FoifRoverSetActivity activity;

	RoverHeightWatcher(FoifRoverSetActivity foifRoverSetActivity) {
		activity = foifRoverSetActivity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		double measuredHeight = UnitUtils.parseUnitInput(
			activity.measuringHeightEdit.getText().toString());
		// getPhaseCenter is read only after the new height is stored, so the offset reflects this
		// edit, formatted with 3 digits.
		activity.antennaParams.setDefaultHeight(measuredHeight);
		String meterOffset = UnitUtils.formatLengthDigits(
			activity.antennaParams.getPhaseCenter(), 3);
		activity.offsetEdit.setText(meterOffset);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
