/*
 * Imports one data file on a long-operation dialog. run takes the entry at the stored index from
 * the activity's list and passes its file name to the project manager. onComplete closes the
 * activity.
 */
package com.bratania.project;

import app.activity.FileUtils;
import com.bratania.base.LongOpDialog;

/** Handles data file import in background. */
class DataFileTask extends LongOpDialog.ProgressCallback {
    final ProjectDataFileManageActivity_v5 activity;
    final int index;

    DataFileTask(ProjectDataFileManageActivity_v5 activity,int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override public void onComplete() { activity.finish(); }

    @Override public void onError() {}

    @Override public void run() {
        // The index was taken when the task was made, so the list must not change before run reads
        // it.
        FileUtils.FileEntry filetmp = activity.dataFileList.get(index);
        ProjectManager.getInstance().importDataFile(filetmp.fileName, this, 0, 100);
    }

    public void onFailed() {}
}
