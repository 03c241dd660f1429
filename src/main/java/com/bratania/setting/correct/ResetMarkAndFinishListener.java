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
        // Runs the mark correction first, then stores all six result values as zero.
        CorrectForMarkPointActivity.calculateCorrection(activity);
        activity.correctionResult.a = 0.0d;
        activity.correctionResult.b = 0.0d;
        activity.correctionResult.c = 0.0d;
        activity.correctionResult.d = 0.0d;
        activity.correctionResult.e = 0.0d;
        activity.correctionResult.f = 0.0d;
        BaseChangeConfig.getInstance().setCorrectParams(activity.correctionResult);
        activity.finish();
    }
}
