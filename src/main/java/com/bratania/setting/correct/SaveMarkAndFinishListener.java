/*
 * Handles a mark-point button: it stores correctionResult as the correction parameters, dismisses
 * the dialog and ends the activity.
 */
package com.bratania.setting.correct;

import android.content.DialogInterface;

import com.bratania.cube.config.BaseChangeConfig;

class SaveMarkAndFinishListener implements DialogInterface.OnClickListener {
    final CorrectForMarkPointActivity activity;

    SaveMarkAndFinishListener(CorrectForMarkPointActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The store comes first so the values are saved before finish runs.
        BaseChangeConfig.getInstance().setCorrectParams(activity.correctionResult);
        dialogInterface.dismiss();
        activity.finish();
    }
}
