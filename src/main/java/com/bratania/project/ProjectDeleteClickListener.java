package com.bratania.project;

import android.content.DialogInterface;

import com.bratania.cube.v5.R;

import java.io.File;

import app.activity.AppHelper;

/**
 * Dialog button handler that moves the selected project aside instead of deleting it.
 */
class ProjectDeleteClickListener implements DialogInterface.OnClickListener {
    final ProjectManageActivity_v4 activity;

    ProjectDeleteClickListener(ProjectManageActivity_v4 projectmanageactivity_v4) {
        super();
        activity = projectmanageactivity_v4;
    }
        /**
         * Renames the selected project folder to {@code <name>.del} (adding a number if that name is taken)
         * and refreshes the project list. Shows a message if no free name was found.
         *
         * @param dialog
         * @param which
         */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String oldpath = activity.mProjectRootPath.getText().toString()+"/"+activity.selectedItem;
        File oldfile = new File(oldpath);

        boolean success = false;
        // Tries "<name>.del" first, then "<name>.del1" up to "<name>.del9". Ten attempts in all.
        for (int i = 0; i < 10; i++) {
            String delname = activity.mProjectRootPath.getText().toString()+"/"+activity.selectedItem+".del";

            if (i > 0) {
                delname+= i;
            }
            File delfile = new File(delname);

            try {
                // An exception from renameTo counts as a failed attempt.
                success = oldfile.renameTo(delfile);
            } catch (Exception e) {
            }

            if (success) {
                AppHelper.copyDatabase(oldfile.getAbsolutePath());
                AppHelper.copyDatabase(delfile.getAbsolutePath());
                break;
            }
        }

        if (!success) {
            activity.showToastResource(R.string.prjdelerr_toomanydels, 0, false);
        }

        // The list is refreshed whether or not the rename succeeded.
        activity.showProjects(activity.mProjectRootPath.getText().toString());
    }
}
