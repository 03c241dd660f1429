/*
 * Click listener that closes the dialog it belongs to, whichever button was pressed.
 */
package com.bratania.project;

import android.content.DialogInterface;

/** Dismisses the dialog. */
class DismissDialogListener implements DialogInterface.OnClickListener {
    DismissDialogListener(ProjectDataFileManageActivity_v4 activity) {}
    @Override public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
}
