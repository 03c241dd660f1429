package com.bratania.calibration.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import com.bratania.base.UnitUtils;

class OffsetTextWatcher implements TextWatcher {

    final InclineCalibrationFragment fragment;

    OffsetTextWatcher(InclineCalibrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        double defaultHeight = UnitUtils.parseUnitInputOr(fragment.antennaHeightEdit.getText().toString(), 0.0);
        fragment.antennaSettings.setDefaultHeight(defaultHeight);
        String antOffset = UnitUtils.formatLengthDigits( fragment.antennaSettings.getPhaseCenter(), 3);
        fragment.antennaOffsetEdit.setText(antOffset);
    }
}
