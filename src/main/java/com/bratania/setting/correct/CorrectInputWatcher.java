/*
 * Keeps the measured-height field in step with the entered antenna height. After each edit it
 * parses the height text to metres and sets it as the default height on the antenna parameters. It
 * then writes the resulting phase-centre height back in display units, with three decimals in the
 * English locale.
 */
package com.bratania.setting.correct;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Locale;

import com.bratania.base.UnitUtils;
import text.StringFormat;

class CorrectInputWatcher implements TextWatcher {
    final CorrectForBasePointActivity activity;

    CorrectInputWatcher(CorrectForBasePointActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        double meterValue = UnitUtils.parseUnitInput(activity.baseAntennaHeightEdit.getText().toString());
        activity.antennaParams.setDefaultHeight(meterValue);
        double displayValue = UnitUtils.toDisplayLength(activity.antennaParams.getPhaseCenter());
        activity.baseAntennaMeasureEdit.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", Double.valueOf(displayValue)));
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
