/*
 * Dialog button listener with an empty click handler; the activity argument is not kept.
 */
package com.bratania.tools;

import android.content.DialogInterface;

// Cancel listener
class OnePointLineAngleNoOpListener implements DialogInterface.OnClickListener {
    OnePointLineAngleNoOpListener(ToolsOnePointLineAngleCalculateActivity a) {}

    @Override
    public void onClick(DialogInterface d, int w) {
    }
}
