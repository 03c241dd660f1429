package com.bratania.tools;

import android.content.DialogInterface;

// Confirm save listener
class TwoPointConfirmListener implements DialogInterface.OnClickListener {
    final ToolsTwoPointCalculateActivity activity;

    TwoPointConfirmListener(ToolsTwoPointCalculateActivity a) { activity = a; }

    @Override
    public void onClick(DialogInterface d, int w) {
        // Saving is delegated entirely to the activity.
        activity.saveCalculation();
    }
}
