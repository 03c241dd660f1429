/*
 * Runs the coordinate system manager's conversion and passes itself as the progress callback.
 * started is set only after startConversion returns, and onError clears it. onComplete therefore
 * does the close-and-copy only for a run that got through without an error.
 */
package com.bratania.project.cubesp.sfs;

import com.bratania.base.LongOpDialog;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;

import java.io.File;

// After the conversion, a project whose path ends in "~tmp" is closed and
// copied back to the path without that suffix.

class TempFileRenameTask extends LongOpDialog.ProgressCallback
{
    final CubeSP_SFS_MainActivity activity;
    final CoordinateSystemManager owner;
    boolean started;

    TempFileRenameTask(CubeSP_SFS_MainActivity outer, CoordinateSystemManager csmgr)
    {
        super();
        activity = outer;
        owner = csmgr;
    }

    @Override
    public void onComplete() {
        if (started) {
            String ptd = ProjectManager.getInstance().getProjectPath();
            // A trailing separator is stripped first so endsWith and getName see the folder, e.g.
            // Job~tmp/ becomes Job~tmp.
            if (ptd != null && ptd.endsWith(File.separator)) {
                ptd = ptd.substring(0, ptd.length() - 1);
            }

            if (ptd != null && ptd.endsWith("~tmp")) {
                // Dropping four characters removes the suffix, e.g. Job~tmp becomes Job.
                String newPath = ptd.substring(0, ptd.length() - 4);

                ProjectManager.getInstance().closeProject();
                // copyProject takes project names (folders under Project/), not paths.
                ProjectManager.getInstance().copyProject(
                        activity,
                        new File(ptd).getName(),
                        new File(newPath).getName()
                );
            }
        }
    }

    @Override
    public void onError() {
        started = false;
    }

    @Override
    public void run() {
        owner.startConversion(
                activity,
                this,
                0,
                100,
                false,
                null
        );

        started = true;
    }

    @Override
    public void onStart() {
    }
}
