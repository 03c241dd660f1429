/*
 * Handles an OK activity result by saving the ProjectCodeManageActivity's entries to the file path
 * given in the "RootPath" extra, ignoring null data or an empty path.
 */
package com.bratania.project;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

class Arc extends ActivityResultHandler
{
    final ProjectCodeManageActivity activity;

    Arc(ProjectCodeManageActivity pcma)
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
                activity.saveEntriesToFile(fileName);
            }
        }
    }
}
