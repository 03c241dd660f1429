/*
 * Dialog button handler that clears the points of the current record strategy, refreshes the
 * activity's continue layout and, only when built with finishAfter true, finishes the activity.
 */
package com.bratania.survey;

import android.content.DialogInterface;

import com.bratania.survey.record.RecordStrategyRegistry;

class ClearRecordsDialogListener implements DialogInterface.OnClickListener {

    final MainSurveyActivity activity;
    final boolean finishAfter;

    ClearRecordsDialogListener(MainSurveyActivity activity, boolean finishAfter) {
        this.activity = activity;
        this.finishAfter = finishAfter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface,
                        int i) {
        // The clear runs first, so updateContinueLayout is called once the strategy's points are
        // already gone.
        RecordStrategyRegistry
                .getInstance2()
                .getCurrentStrategy()
                .clearPoints();
        activity.updateContinueLayout();
        if (finishAfter) {
            activity.finish();
        }
    }
}
