package com.bratania.project;

import android.content.Intent;
import android.widget.Toast;

import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.v5.R;

/**
 * Result handler of the export button: writes the activity's codes to the file chosen (or named)
 * in the file browser, and tells whether that worked.
 */
class CodeManageRootPathHandler extends ActivityResultHandler
{
    final ProjectCodeManageActivity activity;

    CodeManageRootPathHandler(ProjectCodeManageActivity pcma)
    {
        this.activity = pcma;
    }

    @Override
    public void onOkResult(Intent data)
    {
        if (data != null)
        {
            String fileName = data.getStringExtra("RootPath");
            if (fileName != null && !fileName.isEmpty())
            {
                boolean ok = activity.saveEntriesToFile(fileName);
                activity.showToastResource(ok ? R.string.toast_export_file_succeeded : R.string.toast_export_file_failed,
                        Toast.LENGTH_SHORT, false);
            }
        }
    }
}
