/*
 * On every change to measuringHeightEdit, the parsed value goes to setSigma on the settings'
 * ephemeris error model. The error then computed by that model is shown in edittext7, formatted to
 * 3 digits.
 */
package com.bratania.device.rtk_setting;

import android.text.Editable;
import android.text.TextWatcher;

import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;

class SouthStaticHeightWatcher implements TextWatcher {
    final SouthStaticSetActivity activity;

    SouthStaticHeightWatcher(SouthStaticSetActivity southStaticSetActivity) {
        this.activity = southStaticSetActivity;
    }

    public void afterTextChanged(Editable s) {
        double height = UnitUtils.parseUnitInput(activity.measuringHeightEdit.getText().toString());
        // setSigma must run before computeError so the displayed value reflects the new input.
        activity.settings.ephemeris.errorModel.setSigma(height);
        String strHeight = UnitUtils.formatLengthDigits(activity.settings.ephemeris.errorModel.computeError(), 3);
        activity.setTextOrButtonText(R.id.edittext7, strHeight);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
