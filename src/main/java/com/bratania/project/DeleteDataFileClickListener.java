/*
 * Handles the confirm button for deleting a data file. It looks up the entry at the stored index
 * and asks the project manager to delete it by file name. On success it refreshes the data file
 * label and rebuilds the list.
 */
package com.bratania.project;

import android.content.DialogInterface;

import app.activity.FileUtils;
import com.bratania.cube.v5.R;

/** Deletes the selected data file and refreshes the list. */
class DeleteDataFileClickListener implements DialogInterface.OnClickListener {
    final ProjectDataFileManageActivity_v4 activity;
    final int index;

    DeleteDataFileClickListener(ProjectDataFileManageActivity_v4 activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FileUtils.FileEntry filetmp = activity.dataFiles.get(index);
        // When deletion fails nothing is shown and the list stays as it was.
        if (ProjectManager.getInstance().deleteDataFile(filetmp.fileName)) {
            activity.setTextOrButtonText(R.id.TextView_DataFile, ProjectManager.getInstance().getDataFileName());
            activity.dataFiles = ProjectManager.getInstance().listPointFiles(activity, 2);
            activity.adapter.setItems(activity.dataFiles);
        }
    }
}
