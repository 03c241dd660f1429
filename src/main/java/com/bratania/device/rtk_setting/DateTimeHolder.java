package com.bratania.device.rtk_setting;

import android.text.Editable;
import android.text.TextWatcher;

import com.bratania.base.UnitUtils;

/**
 * Recomputes the base antenna height whenever the measured height field of
 * GetBaseAntennaHeightWithSchema changes (the L1 offset field has BaseAntennaOffsetWatcher).
 */
class DateTimeHolder implements TextWatcher {
	final GetBaseAntennaHeightWithSchema schema;

	DateTimeHolder(GetBaseAntennaHeightWithSchema getBaseAntennaHeightWithSchema) {
		this.schema = getBaseAntennaHeightWithSchema;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The typed value is the measured height that the antenna parameters start from.
		schema.antennaParams.setDefaultHeight(UnitUtils.parseUnitInput(schema.et_MeasureHeight.getText().toString()));
		schema.updateAntennaHeight();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
