/*
 * Dialog click handler that passes its activity to the static saveResultPoint whatever button
 * index it receives, so confirming stores the hidden-point result.
 */
package com.bratania.tools;

import android.content.DialogInterface;

class HiddenPointConfirmListener implements DialogInterface.OnClickListener {

    final HiddenPointForwardIntersectionActivity activity;
    HiddenPointConfirmListener(HiddenPointForwardIntersectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        HiddenPointForwardIntersectionActivity.saveResultPoint(activity);
    }
}
