/*
 * Dialog button handler that does nothing when clicked; the activity argument is not kept.
 */
package com.bratania.device.rtk_setting;

import android.content.DialogInterface;

class BaseSetNoOpListener implements DialogInterface.OnClickListener {
    BaseSetNoOpListener(BaseSetActivity baseSetActivity) {
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
