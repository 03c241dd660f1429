package com.bratania.survey;

import android.app.Activity;
import android.content.DialogInterface;

import com.bratania.survey.record.RecordModeRegistry;

/**
 * OK of the survey screen's "auto point recording is running" prompt (MainSurveyActivity.finish):
 * stops the TPS auto point recording (the current recorder), then, when asked, closes the screen.
 */
public class TpsAutoPointConfirmListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final boolean finishAfter;

    public TpsAutoPointConfirmListener(Activity activity, boolean finishAfter) {
        this.activity = activity;
        this.finishAfter = finishAfter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            RecordModeRegistry.getCurrentRecorder().onClear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
        if (finishAfter) {
            activity.finish();
        }
    }
}
