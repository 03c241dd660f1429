package com.bratania.survey;

import android.app.Activity;
import android.content.DialogInterface;

import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordStrategyRegistry;

/**
 * OK of the survey screen's "auto point recording is running" prompt (MainSurveyActivity.finish):
 * stops the GNSS auto point recording (the current record strategy), then, when asked, closes the screen.
 */
public class GpsAutoPointConfirmListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final boolean finishAfter;

    public GpsAutoPointConfirmListener(Activity activity, boolean finishAfter) {
        this.activity = activity;
        this.finishAfter = finishAfter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            PointRecordBase strategy = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
            strategy.stopRecord();
            strategy.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
        if (finishAfter) {
            activity.finish();
        }
    }
}
