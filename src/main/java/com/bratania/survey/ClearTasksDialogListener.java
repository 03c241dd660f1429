/*
 * Dialog button handler that tells the current recorder from RecordModeRegistry to clear,
 * refreshes the activity's continuum layout, and finishes the activity only when finishAfter is
 * true.
 */
package com.bratania.survey;

import android.content.DialogInterface;

import com.bratania.survey.record.RecordModeRegistry;

class ClearTasksDialogListener implements DialogInterface.OnClickListener {

    final MainSurveyActivity activity;
    final boolean finishAfter;

    ClearTasksDialogListener(MainSurveyActivity activity, boolean finishAfter) {
        this.activity = activity;
        this.finishAfter = finishAfter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface,
                        int i) {
        RecordModeRegistry
                .getCurrentRecorder()
                .onClear();
        activity.updateContinuumLayout();
        // With finishAfter false the activity stays open after the clear.
        if (finishAfter) {
            activity.finish();
        }
    }
}
