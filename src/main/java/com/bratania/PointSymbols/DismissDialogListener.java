/*
 * Provides one shared dialog button handler, reached through instance, that dismisses whichever
 * dialog was clicked, whatever button was pressed.
 */
package com.bratania.PointSymbols;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final static DismissDialogListener instance =
            new DismissDialogListener();

    private DismissDialogListener() {}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
