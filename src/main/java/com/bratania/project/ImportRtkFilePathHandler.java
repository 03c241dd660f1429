/*
 * Handles an OK activity result by showing the "RootPath" extra in the activity's RTK file path
 * view. Null data or a missing extra leaves the view unchanged.
 */
package com.bratania.project;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.v5.R;

class ImportRtkFilePathHandler extends ActivityResultHandler
{
    final ProjectImportRtkFileActivity activity;

    ImportRtkFilePathHandler(ProjectImportRtkFileActivity a)
    {
        this.activity = a;
    }

    @Override
    public void onOkResult(Intent data)
    {
        if (data != null)
        {
            String rootPath = data.getStringExtra("RootPath");
            if (rootPath == null)
            {
                // An empty string is not filtered out and is still shown.
                return;
            }
            this.activity.setTextOrButtonText(R.id.textView_RTK_File_Path, rootPath);
        }
    }
}
