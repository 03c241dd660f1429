/*
 * On any dialog button it dismisses the dialog and then calls hasOpenEntity on the MainController
 * singleton. The return value is discarded, and the stored activity is not read.
 */
package com.bratania.CAD;

import android.content.DialogInterface;

import app.project.MainController;

class ResetDialogListener implements DialogInterface.OnClickListener {
    final ActivityNewCAD activity;

    ResetDialogListener(ActivityNewCAD activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        MainController.getInstance().hasOpenEntity();
    }

}
