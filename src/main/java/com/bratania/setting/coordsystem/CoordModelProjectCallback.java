/*
 * Turns a picked project's folder and name into the path of its .sp file and hands that path to
 * CoordSystemFileLoader, which reports back through the activity's fileLoadListener.
 */
package com.bratania.setting.coordsystem;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

import java.io.File;

/* get project folder and the project name from project selection */
class CoordModelProjectCallback extends ActivityResultHandler
{
    final CoordModelActivity activity;

    CoordModelProjectCallback(CoordModelActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onOkResult(Intent data) {
        if (data != null) {
            String projectFolder = data.getStringExtra("SelectedProjectFolder");
            String projectName = data.getStringExtra("SelectedProjectName");
            // Both extras are required; if either is missing nothing is loaded.
            if (projectFolder != null && projectName != null) {
                String path = projectFolder;
                // A separator is added only when missing, so folder "/p/" and folder "/p" with
                // name "A" both give "/p/A.sp".
                if (!projectFolder.endsWith(File.separator))
                    path += File.separator;
                path = path + projectName + ".sp";
                CoordSystemFileLoader.loadFile(activity, path, null, "", activity.fileLoadListener);
            }
        }
    }

}
