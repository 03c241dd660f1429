/*
 * Handles the reset button on the mark-point screen. It runs the activity's correction
 * calculation, then zeros all six values in correctionResult, stores them as the correction
 * parameters and ends the activity.
 */
package com.bratania.setting.correct;

import android.content.DialogInterface;

import com.bratania.cube.config.BaseChangeConfig;

class ResetMarkAndFinishListener implements DialogInterface.OnClickListener {
    final CorrectForMarkPointActivity activity;

    ResetMarkAndFinishListener(CorrectForMarkPointActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // This runs before the zeroing, so any of the six values it sets ends up as zero.
        CorrectForMarkPointActivity.calculateCorrection(activity);
        activity.correctionResult.dLatitude = 0.0d;
        activity.correctionResult.dLongitude = 0.0d;
        activity.correctionResult.dAltitude = 0.0d;
        activity.correctionResult.dx = 0.0d;
        activity.correctionResult.dy = 0.0d;
        activity.correctionResult.dh = 0.0d;
        BaseChangeConfig.getInstance().setCorrectParams(activity.correctionResult);
        activity.finish();
    }
}
