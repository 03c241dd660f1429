/*
 * Reacts to the antenna measurement type spinner. It looks up the antenna code for the chosen
 * position and sets it as the measure type on the activity's antenna parameters. It then rewrites
 * the measured height field with the phase-centre height in display units.
 */
package com.bratania.setting.correct;

import android.view.View;
import android.widget.AdapterView;

import java.util.Locale;

import com.bratania.base.UnitUtils;
import text.StringFormat;
import unnamed.AntennaCodes;

class BasePointSpinnerListener implements AdapterView.OnItemSelectedListener {
    final CorrectForBasePointActivity activity;

    BasePointSpinnerListener(CorrectForBasePointActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // Spinner positions map to antenna codes through antKindList, so that list must
        // follow the adapter's order.
        int code = activity.antKindList.get(i).intValue();
        activity.antennaParams.setMeasureType(AntennaCodes.fromCode(code));
        // This is read after setMeasureType, so the shown height is what the parameters report for
        // the new type.
        double height = UnitUtils.toDisplayLength(activity.antennaParams.getPhaseCenter());
        // The English locale keeps the decimal mark a point.
        activity.baseAntennaMeasureEdit.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f", Double.valueOf(height)));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
