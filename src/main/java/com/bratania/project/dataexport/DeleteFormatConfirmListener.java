/*
 * Confirm handler for the delete dialog: it removes the export format whose uid matches the manage
 * screen's selected row, saves the list to its default file, reloads the screen and closes the
 * dialog.
 */
package com.bratania.project.dataexport;

import android.content.DialogInterface;

class DeleteFormatConfirmListener implements DialogInterface.OnClickListener {

    final CustomFormatManageActivity activity;

    DeleteFormatConfirmListener(CustomFormatManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The adapter's selected position indexes the parallel uids list.
        final String uid = activity.uids.get(activity.adapter.getSelectedPosition());

        ExportFormatList formats = activity.formats;
        for (int i = 0; i < formats.formats.size(); ++i) {
            if (formats.formats.get(i).uid.equals(uid)) {
                formats.formats.remove(i);
                // Only the first format with a matching uid is removed.
                break;
            }
        }
        activity.formats.saveToDefaultFile();

        activity.reloadFormats();

        dialog.dismiss();
    }
}
