/*
 * Dialog button handler that makes the owning BaseSetActivity leave through exitWithoutSaving,
 * whichever button index it receives.
 */
package com.bratania.device.rtk_setting;

import android.content.DialogInterface;

class BaseSetConfirmListener implements DialogInterface.OnClickListener {
    final BaseSetActivity activity;

    BaseSetConfirmListener(BaseSetActivity baseSetActivity) {
        this.activity = baseSetActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.exitWithoutSaving();
    }
}
