/*
 * A dialog click listener that does nothing on click; its constructor takes the import activity
 * but does not store it.
 */
package com.bratania.project.dataimport;

import android.content.DialogInterface;

class DismissDialogListener implements android.content.DialogInterface.OnClickListener {

    DismissDialogListener(mcProjectDataImportActivity activity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {}

} // DismissDialogListener
