/*
 * A button click cancels the dialog rather than dismissing it, so any cancel listener on that
 * dialog fires; the button index is ignored.
 */
package com.bratania.cube;

import android.content.DialogInterface;

class DialogCancelClickListener implements DialogInterface.OnClickListener {
    final AppMainActivityBase activity;

    DialogCancelClickListener(AppMainActivityBase appMainActivityBase) {
        this.activity = appMainActivityBase;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
