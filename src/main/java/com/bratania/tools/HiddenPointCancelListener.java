/*
 * Dialog click handler that ignores the click, so, unlike the confirm handler, it saves nothing
 * for the activity it holds.
 */
package com.bratania.tools;

import android.content.DialogInterface;

class HiddenPointCancelListener implements DialogInterface.OnClickListener {

    final HiddenPointForwardIntersectionActivity activity;
    HiddenPointCancelListener(HiddenPointForwardIntersectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
