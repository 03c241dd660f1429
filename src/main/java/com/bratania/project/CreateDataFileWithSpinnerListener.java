/*
 * Handles the OK button of the new-data-file dialog in the v5 screen. It reads the entered name
 * and the code picked in the drop-down, then asks the project manager to import a project with
 * both. On success it updates the data file label and has the activity reload its list; otherwise
 * it shows a failure toast.
 */
package com.bratania.project;

import android.content.DialogInterface;

import com.bratania.base.custom.EditText_new;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

/** Creates a data file using the code selected in the spinner. */
class CreateDataFileWithSpinnerListener implements DialogInterface.OnClickListener {
    final ProjectDataFileManageActivity_v5 activity;
    final EditText_new nameInput;
    final GeoDropDownSpinner spinner;

    CreateDataFileWithSpinnerListener(ProjectDataFileManageActivity_v5 activity, EditText_new nameInput,
                                      GeoDropDownSpinner spinner) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.spinner = spinner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newName = nameInput.getTextString();
        // The selected code is passed as the third importProject argument, where the spinner-less
        // listener passes null.
        String selectedCode = spinner.getSelectedCode();
        if (ProjectManager.getInstance().importProject(newName, null, selectedCode)) {
            activity.setTextOrButtonText(R.id.TextView_DataFile, ProjectManager.getInstance().getDataFileName());
            activity.reloadDataFiles();
        } else
            activity.showToastResource(R.string.toast_create_data_file_failed, 0, false);
    }
}
