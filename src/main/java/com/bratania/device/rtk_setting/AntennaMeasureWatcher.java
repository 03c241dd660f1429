/*
 * After every edit to the measured-height field, recomputes the antenna phase-center height and
 * writes it into the antenna-height field of the same activity.
 */
package com.bratania.device.rtk_setting;

import android.text.Editable;
import android.text.TextWatcher;

import com.bratania.base.UnitUtils;

class AntennaMeasureWatcher implements TextWatcher {
    final SetBaseAntennaActivity activity;

    AntennaMeasureWatcher(SetBaseAntennaActivity setBaseAntennaActivity) {
        activity = setBaseAntennaActivity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The field is read again instead of using s. setDefaultHeight must run before
        // getPhaseCenter, because the shown value is derived from the newly stored height and is
        // formatted with 3 as the digit count.
        double measuredHeight = UnitUtils.parseUnitInput(
            activity.et_MeasureHeight.getText().toString());
        activity.antennaParams.setDefaultHeight(measuredHeight);
        String meterOffset = UnitUtils.formatLengthDigits(
            activity.antennaParams.getPhaseCenter(), 3);
        activity.et_AntennaHeight.setText(meterOffset);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
