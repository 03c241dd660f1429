/*
 * Dialog button handler whose only action is to dismiss the dialog it was clicked in.
 */
package com.bratania.project.dataexport;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    DismissDialogListener(CustomFormatManageActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
