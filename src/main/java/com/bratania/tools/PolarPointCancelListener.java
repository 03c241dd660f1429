/*
 * Dialog click handler for the polar-point screen that ignores the click, so nothing is calculated
 * or saved.
 */
package com.bratania.tools;

import android.content.DialogInterface;

class PolarPointCancelListener implements DialogInterface.OnClickListener {

    final PolarPointCalculateActivity activity;
    PolarPointCancelListener(PolarPointCalculateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
