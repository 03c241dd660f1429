/*
 * Dialog button handler that only dismisses the dialog; the FoifStaticSetActivity argument is not
 * stored.
 */
package com.bratania.device.rtk_setting;

import android.content.DialogInterface;

class FoifStaticDismissListener implements DialogInterface.OnClickListener {
    FoifStaticDismissListener(FoifStaticSetActivity foifStaticSetActivity) {
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
