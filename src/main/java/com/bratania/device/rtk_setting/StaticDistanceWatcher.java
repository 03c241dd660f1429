/*
 * On each edit of the measuring-height field, converts the parsed number with fromMeters and sets
 * it as the sigma of the ephemeris error model in the activity's setting. It then computes the
 * model's error, converts it for display and writes it to edittext7.
 */
package com.bratania.device.rtk_setting;

import android.text.Editable;
import android.text.TextWatcher;

import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;

import java.util.Locale;

import text.StringFormat;

class StaticDistanceWatcher implements TextWatcher {
    final FoifStaticSetActivity activity;

    StaticDistanceWatcher(FoifStaticSetActivity foifStaticSetActivity) {
        activity = foifStaticSetActivity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        double measuredHeight = UnitUtils.fromMeters(UnitUtils.parseDouble(
            activity.measuringHeightEdit.getText().toString()));
        activity.setting.ephemeris.errorModel.setSigma(measuredHeight);
        measuredHeight = UnitUtils.toDisplayLength(activity.setting.ephemeris.errorModel.computeError());

        // Locale.ENGLISH keeps a point as the decimal separator whatever the device locale, and
        // %.11f always prints eleven decimal places.
        activity.setTextOrButtonText(R.id.edittext7, StringFormat.formatWithLocale(
            Locale.ENGLISH, "%.11f", measuredHeight));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
