/*
 * Opens a manual when a child row of the help list is tapped. The path is built from the input
 * folder, a Manuals folder and the device language. The file name comes from the loaded manual
 * index when there is one, otherwise from the second column of the content rows for the tapped
 * group.
 */
package com.bratania.project.cubesp.sfs;

import android.view.View;
import android.widget.ExpandableListView;

import java.io.File;
import java.util.Locale;

import manual.ManualOpener;
import paths.PathKey;
import paths.PathManager;

class HelpChildClickListener implements ExpandableListView.OnChildClickListener
{
    final CubeSP_SFS_HelpOnLine helpLine;

    HelpChildClickListener(CubeSP_SFS_HelpOnLine outer) {
        helpLine = outer;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Only groupPosition picks the file, so every child of a group opens the same manual.
        String pdfPath = PathManager.getInstance().getPath(PathKey.Folder_Input) +
                "Manuals" + File.separator + Locale.getDefault().getLanguage() + File.separator +
                helpLine.contentRows[groupPosition][1];

        if (helpLine.manualIndex.loaded) {
            pdfPath = PathManager.getInstance().getPath(PathKey.Folder_Input) + "Manuals" +
                    File.separator + Locale.getDefault().getLanguage() + File.separator +
                    helpLine.manualIndex.chapterFiles.get(groupPosition);
        }

        // Open the selected manual file
        ManualOpener.open(helpLine.explv_UserManual.getContext(), pdfPath);

        // Returning false leaves the click marked as not consumed.
        return false;
    }
}
