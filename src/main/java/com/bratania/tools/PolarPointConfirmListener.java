/*
 * Dialog click handler that hands its activity to the static saveCalculatedPoint for any button
 * index, so confirming stores the computed point.
 */
package com.bratania.tools;

import android.content.DialogInterface;

class PolarPointConfirmListener implements DialogInterface.OnClickListener {

    final PolarPointCalculateActivity activity;
    PolarPointConfirmListener(PolarPointCalculateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        PolarPointCalculateActivity.saveCalculatedPoint(activity);
    }
}
