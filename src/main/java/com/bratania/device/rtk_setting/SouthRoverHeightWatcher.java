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
     * Stores the typed measuring height in the rover settings and shows the phase-centre height
     * derived from it, formatted with 3 decimals, in offsetEdit.
     */
    public void afterTextChanged(Editable s) {
        double height = UnitUtils.parseUnitInput(activity.measuringHeightEdit.getText().toString());
        activity.settings.setDefaultHeight(height);
        // Reads back through the antenna model, so the offset for the measure type is what appears.
        String strHeight = UnitUtils.formatLengthDigits(activity.settings.getPhaseCenter(), 3);
        activity.offsetEdit.setText(strHeight);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
