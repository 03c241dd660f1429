package com.bratania.device.rtk_setting;

import android.text.Editable;
import android.text.TextWatcher;

import com.bratania.base.UnitUtils;

class SouthRoverHeightWatcher implements TextWatcher {
    final SouthRoverSetActivity activity;

    SouthRoverHeightWatcher(SouthRoverSetActivity southRoverSetActivity) {
        this.activity = southRoverSetActivity;
    }

    /**
     * Stores the typed measuring height in the rover settings and shows the stored value,
     * formatted with 3 decimals, in offsetEdit.
     */
    public void afterTextChanged(Editable s) {
        double height = UnitUtils.parseUnitInput(activity.measuringHeightEdit.getText().toString());
        activity.settings.setMeasuringHeight(height);
        // Uses the getter rather than the parsed input, so any adjustment made by the setter is
        // what appears.
        String strHeight = UnitUtils.formatLengthDigits(activity.settings.getMeasuringHeight(), 3);
        activity.offsetEdit.setText(strHeight);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
