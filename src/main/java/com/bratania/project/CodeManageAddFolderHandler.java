/*
 * Handles an OK activity result by reading code items from the file named in the "RootPath" extra,
 * appending them to the activity's entries and refreshing its display.
 */
package com.bratania.project;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

import java.util.ArrayList;

class CodeManageAddFolderHandler extends ActivityResultHandler
{
    final ProjectCodeManageActivity activity;

    CodeManageAddFolderHandler(ProjectCodeManageActivity pcma)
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
                ArrayList<CodeItem> items = new ArrayList<CodeItem>();
                // A missing file or blank path leaves the list empty, so nothing is appended.
                CodeLibraryManager.getInstance().readCodeItems(fileName, items);
                activity.entries.addAll(items);
                activity.refresh();
            }
        }
    }
}
