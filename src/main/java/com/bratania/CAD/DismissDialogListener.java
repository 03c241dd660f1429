/*
 * Dialog button listener that only dismisses the dialog. The ActivityNewCAD it stores is not read
 * by onClick.
 */
package com.bratania.CAD;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final ActivityNewCAD activity;

    DismissDialogListener(ActivityNewCAD activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Which button was pressed is ignored; every button just closes the dialog.
        dialog.dismiss();
    }

}
