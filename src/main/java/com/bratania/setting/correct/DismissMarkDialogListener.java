/*
 * A dialog button handler on the mark-point screen that only dismisses the dialog; the activity is
 * held but not used.
 */
package com.bratania.setting.correct;

import android.content.DialogInterface;

class DismissMarkDialogListener implements DialogInterface.OnClickListener {
    final CorrectForMarkPointActivity activity;

    DismissMarkDialogListener(CorrectForMarkPointActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
