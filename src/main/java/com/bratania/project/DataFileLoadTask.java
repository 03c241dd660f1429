/*
 * Long-operation callback that imports one entry of the activity's data file list through the
 * project manager, and closes the activity if the operation reports an error.
 */
package com.bratania.project;

import app.activity.FileUtils.FileEntry;

import com.bratania.base.LongOpDialog;

class DataFileLoadTask extends LongOpDialog.ProgressCallback {
	
	final ProjectDataFileManageActivity_v4 activity;
	final int index;
	
	DataFileLoadTask(ProjectDataFileManageActivity_v4 activity, int index) {
		super();
		this.activity = activity;
		this.index = index;
	}
	
	@Override
	public void onStart() {
    }
	
	@Override
	public void onError() {
		activity.finish();
	}
	
	@Override
	public void run() {
		// index must be a valid position in dataFiles when run executes, or get throws.
		final FileEntry entry = activity.dataFiles.get(index);
		ProjectManager.getInstance().importDataFile(entry.fileName, this, 0, 100);
	}
	
	@Override
	public void onComplete() {
	}
}
