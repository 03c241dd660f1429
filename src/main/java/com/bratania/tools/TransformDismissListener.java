/*
 * Dialog button listener that only dismisses its dialog; the activity argument is not kept.
 */
package com.bratania.tools;

import android.content.DialogInterface;

// Cancel dismiss listener
class TransformDismissListener implements DialogInterface.OnClickListener {
    TransformDismissListener(ToolsTransformCoordinateActivity a) {}

    @Override
    public void onClick(DialogInterface d, int w) { d.dismiss(); }
}
