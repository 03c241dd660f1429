/*
 * Dialog button listener that only dismisses its dialog; the activity argument is not kept.
 */
package com.bratania.tools;

import android.content.DialogInterface;

// Dismiss dialog listener
class DismissDialogListener implements DialogInterface.OnClickListener {
    DismissDialogListener(ToolsAreaCalculateActivity a) {}

    @Override
    public void onClick(DialogInterface d, int w) {
        d.dismiss();
    }
}
