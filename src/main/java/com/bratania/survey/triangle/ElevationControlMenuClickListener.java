/*
 * Responds to taps on the four options of the owning activity's record-type dialog. The first
 * option browses for a DXF file, copies it into the project data folder and adds a type 0 record
 * that points at the copy. The other three options open the triangle, two-point and one-point
 * creator screens in new-record mode, with request codes 3, 4 and 5. Each handled option dismisses
 * the dialog if it is showing. Every tap then installs a key listener on the dialog builder.
 */
package com.bratania.survey.triangle;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.custom.BrowseForFileActivity;
import com.bratania.project.ProjectManager;
import app.files.FileUtils;
import filters.FileFilterUtils;
import paths.PathKey;
import paths.PathManager;
import survey.teltanex.StakeSlopeRecord;
import survey.teltanex.StakeSlopeRecordStore;

import java.io.File;
import java.util.ArrayList;

class ElevationControlMenuClickListener implements View.OnClickListener {
    final ElevationControlActivity activity;

    ElevationControlMenuClickListener(final ElevationControlActivity activity_) {
        this.activity = activity_;
    }

    @Override
    public void onClick(View v) {
        if (v == activity.typeOptionLayout1) {
            // The browser starts in the projects folder and lists only files that match the DXF
            // pattern. The handler passed with request code 2 receives the pick.
            Intent intenta = new Intent(activity, BrowseForFileActivity.class);
            ArrayList<String> formatsList = FileFilterUtils.listOf("*.DXF");
            intenta.putExtra("RootPath", PathManager.getInstance().getPath(PathKey.Folder_Projects));
            intenta.putStringArrayListExtra("FileFormatList", formatsList);
            activity.startTrackedActivity(intenta, 2, new ActivityResultHandler() {
                @Override
                public void onOkResult(Intent data) {
                    if (data == null) return;
                    String dxfPath = data.getStringExtra("RootPath");
                    if (dxfPath == null) return;
                    File dxfFile = new File(dxfPath);
                    // A missing intent, a missing path or a path that no longer exists ends the
                    // handler without copying or adding anything.
                    if (!dxfFile.exists()) return;

                    ProjectManager prjMgr = ProjectManager.getInstance();
                    // Only the file name is kept, so the copy lands directly in the project data
                    // folder. For example, a pick of ".../site/road.dxf" is copied to the data
                    // path followed by "/road.dxf".
                    String dxfSrcPath = prjMgr.getDataPath() + "/" + dxfFile.getName();

                    FileUtils.copyFile(activity.getApplicationContext(), dxfPath, dxfSrcPath, false);

                    StakeSlopeRecord stakeSlopeRecord = new StakeSlopeRecord();
                    stakeSlopeRecord.type = 0;
                    stakeSlopeRecord.name = dxfFile.getName();
                    // The record stores the copied path, not the picked one, so it keeps pointing
                    // at the project's own copy.
                    stakeSlopeRecord.text = dxfSrcPath;

                    StakeSlopeRecordStore.getInstance().add(stakeSlopeRecord);
                    activity.refresh();
                }
            });
            if (activity.typeDialog.isShowing()) {
                activity.typeDialog.dismiss();
            }
        } else if (v == activity.typeOptionLayout2) {

            Intent intentb = new Intent();
            intentb.setClass(activity, ElevationControlTriangleActivity.class);
            // Edit mode off and position -1 make the creator screen build a new record and add it
            // to the store on OK.
            intentb.putExtra("bol_edit_mode", false);
            intentb.putExtra("Position", -1);
            activity.startActivityForResult(intentb, 3);
            if (activity.typeDialog.isShowing()) {
                activity.typeDialog.dismiss();
            }
        } else if (v == activity.typeOptionLayout3) {

            Intent intentc = new Intent();
            intentc.setClass(activity, ElevationControlTwoPointAreaActivity.class);
            intentc.putExtra("bol_edit_mode", false);
            intentc.putExtra("Position", -1);
            activity.startActivityForResult(intentc, 4);
            if (activity.typeDialog.isShowing()) {
                activity.typeDialog.dismiss();
            }
        } else if (v == activity.typeOptionLayout4) {

            Intent intentd = new Intent();
            intentd.setClass(activity, ElevationControlOnePointAreaActivity.class);
            intentd.putExtra("bol_edit_mode", false);
            intentd.putExtra("Position", -1);
            activity.startActivityForResult(intentd, 5);
            if (activity.typeDialog.isShowing()) {
                activity.typeDialog.dismiss();
            }
        }
        // Runs after every tap, even one that matches no option. The listener dismisses the dialog
        // on any key and returns false, so the key event is not reported as consumed.
        activity.typeDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dialog.dismiss();
                return false;
            }
        });
    }
}
