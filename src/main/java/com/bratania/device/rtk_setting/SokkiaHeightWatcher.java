/*
 * After each edit of the measuring height field, stores the parsed height as the session default
 * height. It then shows the phase-centre value from sessionConfig, formatted to 3 digits, in
 * edittext7.
 */
package com.bratania.device.rtk_setting;

import android.text.Editable;
import android.text.TextWatcher;

import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;

class SokkiaHeightWatcher implements TextWatcher {
    final SokkiaRoverActivity activity;

    SokkiaHeightWatcher(SokkiaRoverActivity activity) {
        this.activity = activity;
    }

    public void afterTextChanged(Editable s) {
        // Reads the field by id through the activity instead of using the Editable passed in.
        double height = UnitUtils.parseUnitInput(activity.readText(R.id.editText_Measuringheight));
        activity.sessionConfig.setDefaultHeight(height);
        // The shown value is read back from getPhaseCenter after setDefaultHeight, so it is
        // derived from the stored height rather than copied from the typed text.
        String strHeight = UnitUtils.formatLengthDigits(activity.sessionConfig.getPhaseCenter(), 3);
        activity.setTextOrButtonText(R.id.edittext7, strHeight);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
