/*
 * A click listener whose onClick does nothing; the constructor takes the import activity but keeps
 * no reference to it.
 */
package com.bratania.project.dataimport;

import android.content.DialogInterface;

class IgnoreDialogListener implements android.content.DialogInterface.OnClickListener {

    IgnoreDialogListener(mcProjectDataImportActivity activity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {}

} // IgnoreDialogListener
