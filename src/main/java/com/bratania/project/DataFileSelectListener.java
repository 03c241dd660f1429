/*
 * On a click, deletes the data file at the stored list index through ProjectManager. Only if
 * deletion succeeds does it refresh the current data file label and reload the activity's list.
 */
package com.bratania.project;

import android.content.DialogInterface;

import com.bratania.cube.v5.R;
import app.activity.FileUtils;

class DataFileSelectListener implements DialogInterface.OnClickListener {
	final ProjectDataFileManageActivity_v5 activity;
	final int index;
	
	DataFileSelectListener(ProjectDataFileManageActivity_v5 activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		FileUtils.FileEntry dataFile = activity.dataFileList.get(index);
		if ( ProjectManager.getInstance().deleteDataFile(dataFile.fileName) ) {
			activity.setTextOrButtonText(R.id.TextView_DataFile,
					ProjectManager.getInstance().getDataFileName());
			activity.reloadDataFiles();
		}
	}
}
