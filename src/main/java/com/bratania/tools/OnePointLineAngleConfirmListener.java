/*
 * Dialog button listener that hands its stored screen to that screen's static method for saving
 * the calculated point.
 */
package com.bratania.tools;

import android.content.DialogInterface;

// OK listener
class OnePointLineAngleConfirmListener implements DialogInterface.OnClickListener {
    final ToolsOnePointLineAngleCalculateActivity activity;

    OnePointLineAngleConfirmListener(ToolsOnePointLineAngleCalculateActivity a) { activity = a; }

    @Override
    public void onClick(DialogInterface d, int w) {
        ToolsOnePointLineAngleCalculateActivity.saveCalculatedPoint(activity);
    }
}
