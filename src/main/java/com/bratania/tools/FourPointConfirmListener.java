/*
 * Dialog button listener that saves the calculated point, by the name captured at construction,
 * through the four-point screen's static save method.
 */
package com.bratania.tools;

import android.content.DialogInterface;

// OK listener for save
class FourPointConfirmListener implements DialogInterface.OnClickListener {
    final ToolsFourKnownPointCalculateActivity activity;
    /**
     * Fixed when the dialog is built, so later edits on the screen do not change the saved name.
     */
    final String pointName;

    FourPointConfirmListener(ToolsFourKnownPointCalculateActivity a, String name) {
        activity = a; pointName = name;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        ToolsFourKnownPointCalculateActivity.saveCalculatedPoint(activity, pointName);
    }
}
