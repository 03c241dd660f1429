/*
 * Button handler that only dismisses its dialog, used for acknowledgement prompts.
 */
package com.bratania.setting.coordsystem;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
