package com.bratania.survey.record;

import android.text.Editable;
import android.text.TextWatcher;

import com.bratania.base.UnitUtils;

/**
 * Follows the antenna height field of RecordTiltPointActivityGPS: each edit is read in the
 * display unit and kept as the screen's default antenna height (saved with the point).
 */
class Visitor implements TextWatcher {
    private final RecordTiltPointActivityGPS owner;

    Visitor(RecordTiltPointActivityGPS owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        double height = UnitUtils.parseUnitInputOr(s.toString(), Double.NaN);
        if (!Double.isNaN(height)) {
            owner.antennaData.setDefaultHeight(height);
        }
    }
}
