/*
 * Handles the OK button of the new-data-file dialog. It imports a project under the entered name
 * with no further arguments. On success it updates the data file label and replaces the activity's
 * list and adapter items with a fresh listing. On failure it shows a toast.
 */
package com.bratania.project;

import android.content.DialogInterface;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

/** Creates a data file with the entered name and refreshes the list. */
class CreateDataFileClickListener implements DialogInterface.OnClickListener {
    final ProjectDataFileManageActivity_v4 activity;
    final EditText_new nameInput;

    CreateDataFileClickListener(ProjectDataFileManageActivity_v4 activity, EditText_new nameInput) {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newName = nameInput.getTextString();
        // A false result from importProject is the only failure signal, and then the list is left
        // unchanged.
        if (ProjectManager.getInstance().importProject(newName, null, null)) {
            activity.setTextOrButtonText(R.id.TextView_DataFile, ProjectManager.getInstance().getDataFileName());
            // The list is rebuilt from the manager instead of being edited in place, so it matches
            // what is stored.
            activity.dataFiles = ProjectManager.getInstance().listPointFiles(activity, 2);
            activity.adapter.setItems(activity.dataFiles);
        } else
            activity.showToastResource(R.string.toast_create_data_file_failed, 0, false);
    }
}
