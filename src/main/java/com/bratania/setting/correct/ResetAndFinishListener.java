/*
 * Handles the reset button on the base-point screen. It runs the activity's base-point correction
 * step, then zeros all six adjustment values, stores them as the correction parameters and ends
 * the activity.
 */
package com.bratania.setting.correct;

import android.content.DialogInterface;

import com.bratania.cube.config.BaseChangeConfig;

class ResetAndFinishListener implements DialogInterface.OnClickListener {
    final CorrectForBasePointActivity activity;

    ResetAndFinishListener(CorrectForBasePointActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // This runs before the zeroing, so any of the six values it sets is overwritten with zero
        // afterwards.
        CorrectForBasePointActivity.applyBasePointCorrection(activity);
        activity.adjustmentValues.dLatitude = 0.0d;
        activity.adjustmentValues.dLongitude = 0.0d;
        activity.adjustmentValues.dAltitude = 0.0d;
        activity.adjustmentValues.dx = 0.0d;
        activity.adjustmentValues.dy = 0.0d;
        activity.adjustmentValues.dh = 0.0d;
        BaseChangeConfig.getInstance().setCorrectParams(activity.adjustmentValues);
        activity.finish();
    }
}
