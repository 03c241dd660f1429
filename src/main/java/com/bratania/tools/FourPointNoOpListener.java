/*
 * Dialog button listener whose click does nothing; the activity argument is ignored.
 */
package com.bratania.tools;

import android.content.DialogInterface;

// Cancel listener
class FourPointNoOpListener implements DialogInterface.OnClickListener {
    FourPointNoOpListener(ToolsFourKnownPointCalculateActivity a) {}

    @Override
    public void onClick(DialogInterface d, int w) {
        // Do nothing
    }
}
