/*
 * Takes the path chosen in a launched activity from its RootPath extra. When the path is
 * non-empty, it stores it on the import activity, shows it in the file-path view and reloads the
 * preview. A null or empty path leaves the previous selection unchanged.
 */
package com.bratania.project.dataimport;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.v5.R;

class FilePathReceiver extends ActivityResultHandler {

    final mcProjectDataImportActivity activity;

    FilePathReceiver(mcProjectDataImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOkResult(Intent data) {
        String filePath = data.getStringExtra("RootPath");
        if ((filePath != null) && (filePath.isEmpty() == false)) {
            activity.filePath = filePath;
            activity.setTextOrButtonText(R.id.textView_FilePath, activity.filePath);
            activity.loadPreview();
        }
    } // onOkResult

} // FilePathReceiver
