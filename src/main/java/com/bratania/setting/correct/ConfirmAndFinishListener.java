/*
 * Handles the confirm button: it stores the activity's adjustment values as the current correction
 * parameters, closes the dialog and ends the activity.
 */
package com.bratania.setting.correct;

import android.content.DialogInterface;

import com.bratania.cube.config.BaseChangeConfig;

class ConfirmAndFinishListener implements DialogInterface.OnClickListener {
    final CorrectForBasePointActivity activity;

    ConfirmAndFinishListener(CorrectForBasePointActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        BaseChangeConfig.getInstance().setCorrectParams(activity.adjustmentValues);
        dialogInterface.dismiss();
        // Finishing comes after the store, so the values are saved before the screen goes away.
        activity.finish();
    }
}
