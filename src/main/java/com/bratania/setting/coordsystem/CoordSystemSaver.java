/*
 * Saves the current coordinate system behind a wait dialog, optionally checking first whether a
 * user-store entry already has the same name. With checking on, a clash with an entry under a
 * different key asks for confirmation. Confirming deletes that entry and saves with overwrite
 * true, while cancelling saves nothing. Without checking, the save starts immediately with
 * overwrite false.
 */
package com.bratania.setting.coordsystem;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.cube.ProjectSettings;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;

import app.pelvebex.CoordSystemSettings;
import app.pelvebex.UserPelveBexStore;

public class CoordSystemSaver {

    /**
     * 带重名检查的异步保存
     */
    public static void saveWithConfirm(GeoBaseActivity activity,
                                       CoordinateSystemManager project,
                                       boolean checkExisting,
                                       boolean finishActivity) {
        if (checkExisting) {
            CoordSystemSettings existing = UserPelveBexStore.getInstance().findByName(project.getCoordinateSystemName());
            ProjectSettings settings = project.getSettings();
            // An entry whose key equals the project's uuid counts as the project's own record, so
            // it is saved over without a prompt.
            if (existing != null && !existing.key.equals(settings.getUuid())) {
                // 弹出确认对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.rs_nameconflict);
                builder.setMessage(R.string.rs_namealreadyused_overwrite);
                // existing is captured by this handler. The delete and the save both run only if
                // the user confirms.
                builder.setPositiveButton(activity.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 确认覆盖，删除旧记录
                        UserPelveBexStore.getInstance().deletePelveBex(existing.key, existing.uuid);
                        // 调用异步保存，使用 overwrite = true
                        runSaveTask(activity, project, true, finishActivity);
                    }
                });
                builder.setNegativeButton(activity.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 取消，不做任何事
                    }
                });
                // Cancelable, so the back key behaves like Cancel: no save runs and the activity
                // stays open.
                builder.setCancelable(true);
                builder.show();
            } else {
                // 没有重名或者与自己重名，直接保存，使用 overwrite = true
                runSaveTask(activity, project, true, finishActivity);
            }
        } else {
            // 无需检查，直接保存，overwrite = false
            runSaveTask(activity, project, false, finishActivity);
        }
    }

    /**
     * 显示等待对话框并异步保存
     */
    private static void runSaveTask(GeoBaseActivity activity, CoordinateSystemManager project,
                                    boolean overwrite, boolean finishActivity) {
        // finishActivity travels inside the task to SaveFinishedCallback, which closes the
        // activity after the save only when the flag is true.
        SaveTask saveTask = new SaveTask(project, activity, overwrite, finishActivity);
        LongOpDialog.showMessage(activity,
                activity.getString(R.string.longop_waitdlg_wait),
                saveTask, false, true);
    }
}
