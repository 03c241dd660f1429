/*
 * Delete confirmation handler that retires the selected project folder by renaming it beside
 * itself with a .del suffix, then reloads the project list from the root path field.
 */
package com.bratania.project;

import android.content.DialogInterface;

import com.bratania.cube.v5.R;

import app.activity.AppHelper;

import java.io.File;

class ProjectDeleteListener implements DialogInterface.OnClickListener {
	
	final ProjectManageActivity_v5 activity;
	
	ProjectDeleteListener(ProjectManageActivity_v5 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		final File existingProjectFile = new File(activity.mProjectRootPath.getText().toString() + "/" + activity.selectedProjectName);
		boolean renameSuccessful = false;
		// The project folder is renamed to a free "*.del" name instead of being deleted
		for (int i = 0; i < 100; i++) {
			String newName = activity.mProjectRootPath.getText().toString() + "/" + activity.selectedProjectName + ".del";
			// Candidate names run name.del, name.del1, name.del2, up to name.del99; the first try
			// has no number.
			if (i > 0) newName += String.valueOf(i);
			File newProjectFile = new File(newName);
			renameSuccessful = false;
			try {
				renameSuccessful = existingProjectFile.renameTo(newProjectFile);
			} catch (Exception e) {
			}
			// A failed rename, including one that threw, moves on to the next suffix.
			if (!renameSuccessful) {
				continue;
			} else {
				// After a successful rename, copyDatabase is called on the old path and on a
				// .cubeafolder entry inside the renamed folder; only the second call's exceptions
				// are caught.
				AppHelper.copyDatabase(existingProjectFile.getAbsolutePath());
				try {
					AppHelper.copyDatabase(newProjectFile.getAbsolutePath() + "/.cubeafolder");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		// All 100 candidate names failed.
		if (!renameSuccessful) {
			activity.showToastResource(R.string.prjdelerr_toomanydels, 0, false);
		}
		// The list is reloaded whether or not the rename succeeded.
		activity.loadProjects(activity.mProjectRootPath.getText().toString());
	}
}
