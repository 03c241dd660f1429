/*
 * Reacts to edits of the measuring-height view: it stores the parsed height in the activity's
 * sessionConfig and shows the resulting phase-center offset, with 3 digits, in the edittext7 view.
 */
package com.bratania.device.rtk_setting;

import android.text.Editable;
import android.text.TextWatcher;

import com.bratania.base.UnitUtils;
import com.bratania.cube.v5.R;

class SokkiaHeightWatcher2 implements TextWatcher {
    final SokkiaBaseActivity activity;

    SokkiaHeightWatcher2(SokkiaBaseActivity sokkiaBaseActivity) {
        activity = sokkiaBaseActivity;
    }

    @Override
    public void afterTextChanged(Editable sequence) {
        // Reads the view by id through readText rather than from the Editable passed in.
        // setDefaultHeight must come before getPhaseCenter so the shown offset uses this edit.
        double measuredHeight = UnitUtils.parseUnitInput(
            activity.readText(R.id.editText_Measuringheight));
        activity.sessionConfig.setDefaultHeight(measuredHeight);
        String offsetInMeters = UnitUtils.formatLengthDigits(
            activity.sessionConfig.getPhaseCenter(), 3);
        activity.setTextOrButtonText(R.id.edittext7, offsetInMeters);
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {

    }
}
