/*
 * Handles the save button on the base-point screen: it stores adjustmentValues as the correction
 * parameters, dismisses the dialog and ends the activity.
 */
package com.bratania.setting.correct;

import android.content.DialogInterface;

import com.bratania.cube.config.BaseChangeConfig;

class SaveAndFinishListener implements DialogInterface.OnClickListener {
    final CorrectForBasePointActivity activity;

    SaveAndFinishListener(CorrectForBasePointActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The store comes first so the values are saved before finish runs.
        BaseChangeConfig.getInstance().setCorrectParams(activity.adjustmentValues);
        dialogInterface.dismiss();
        activity.finish();
    }
}
