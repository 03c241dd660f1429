/*
 * A dialog button handler on the base-point screen that only dismisses the dialog; the activity is
 * held but not used.
 */
package com.bratania.setting.correct;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final CorrectForBasePointActivity activity;

    DismissDialogListener(CorrectForBasePointActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
