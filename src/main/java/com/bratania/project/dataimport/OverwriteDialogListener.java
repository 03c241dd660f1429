/*
 * A click listener tied to one choice: whichever button it is attached to, it starts the import
 * with the overwrite flag given at construction and ignores the dialog and button arguments.
 */
package com.bratania.project.dataimport;

import android.content.DialogInterface;

class OverwriteDialogListener implements android.content.DialogInterface.OnClickListener {

    final mcProjectDataImportActivity activity;
    final boolean overwrite;

    OverwriteDialogListener(mcProjectDataImportActivity activity, boolean overwrite) {
        this.activity = activity;
        this.overwrite = overwrite;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startImport(overwrite);
    }

} // OverwriteDialogListener
