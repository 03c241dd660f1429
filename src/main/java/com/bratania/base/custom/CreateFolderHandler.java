/*
 * Handles the result of a one-value user query as a new folder name: after the base class
 * dispatches the result, the "QueryUserForOneValueParams" entry is removed from the reporter. On
 * OK, the trimmed name is created under the activity's currentPath, a toast reports success,
 * read-only storage or failure, and on success the activity lists the new folder.
 */
package com.bratania.base.custom;

import android.content.Intent;
import android.widget.Toast;

import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.QueryUserForOneValue;
import com.bratania.cube.v5.R;
import app.refs.GlobalObjRefsMgr;

import java.io.File;

class CreateFolderHandler extends ActivityResultHandler {
    final BrowseForFileActivity activity;
    final QueryUserForOneValue.QueryParams params;
    final GlobalObjRefsMgr reporter;
    CreateFolderHandler(BrowseForFileActivity activity, QueryUserForOneValue.QueryParams params, GlobalObjRefsMgr reporter)
    {
        this.activity = activity;
        this.params = params;
        this.reporter = reporter;
    }

    @Override
    public void dispatchResult(int resultCode, Intent data)
    {
        super.dispatchResult(resultCode, data);
        reporter.removeEntry("QueryUserForOneValueParams");
    }

    @Override
    public void onOkResult(Intent data) {
        // A null or blank answer creates nothing and shows no toast.
        String folder = "";
        if(params.result != null)
            folder = params.result.trim();

        if(!folder.isEmpty()){
            try {
                File dir = new File(activity.currentPath);
                dir = new File(dir, folder);
                // The result of mkdirs is ignored; isDirectory decides success, which also accepts
                // a folder that already existed. Example: "  data " becomes "data" under
                // currentPath.
                dir.mkdirs();
                if(!dir.isDirectory()){
                    // On failure, the parent folder's writability picks the message: read-only if
                    // it can't be written, a generic failure otherwise.
                    dir = new File(activity.currentPath);
                    if(!dir.canWrite()){
                        activity.showToastResource(R.string.toast_filesystemisreadonly, Toast.LENGTH_SHORT, false);
                    } else {
                        activity.showToastResource(R.string.toast_createfolderfailed, Toast.LENGTH_SHORT, false);
                    }
                } else {
                    activity.showToastResource(R.string.toast_foldercreated, Toast.LENGTH_SHORT, false);
                    activity.listDirectory(dir.getAbsolutePath());
                }
            } catch (Exception e) {
                e.printStackTrace();
                activity.showToastResource(R.string.error_genericioerror, Toast.LENGTH_SHORT, false);
            }
        }
    }
}
