/*
 * Handles the confirmation that replaces the configuration folder with the contents of a zip. It
 * first copies the config folder to a sibling folder whose name ends in _backup_ plus a timestamp.
 * It then extracts the zip at the activity's filePath into external storage, under the config
 * folder's path relative to the media root. On success it finishes the activity, schedules the
 * same intent to start again one second later through AlarmManager and exits the process. If
 * extraction throws IOException, the backup is copied back over the config folder.
 */
package com.bratania.project.dataimport;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.bratania.cube.config.FileUtils;
import paths.PathKey;
import paths.PathManager;
import app.tutorial.StringTrim;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

class BackupAndRestartListener implements android.content.DialogInterface.OnClickListener {

    final mcProjectDataImportActivity activity;

    BackupAndRestartListener(mcProjectDataImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String cfgPath = PathManager.getInstance().getFolderPath(PathKey.Folder_Config);
        final String rootPath = PathManager.getInstance().getFolderPath(PathKey.Folder_MediaStorageRoot);
        String backupPath = cfgPath;
        // A trailing separator is trimmed so that the backup suffix attaches to the folder name
        // itself rather than forming a child folder.
        if (backupPath.endsWith(File.separator)) {
            backupPath = StringTrim.trimSuffix(backupPath, 1, 0);
        }
        String backupSuffix = "_backup_" + mcProjectDataImportActivity.timestampFormat.format(Calendar.getInstance().getTime());

        FileUtils.copyDirectory(backupPath, backupPath + backupSuffix, true);
        try {
            mcProjectDataImportActivity.extractZipEntries(
                    new File(activity.filePath),
                    Environment.getExternalStorageDirectory(),
                    backupPath.substring(rootPath.length())
            );

            // Restart the activity.
            activity.finish();
            // With no start intent, the activity is finished but no restart is scheduled and the
            // process is not exited.
            Intent mStartActivity = activity.getIntent();
            if (mStartActivity != null) {
                int mPendingIntentId = 0;
                // FLAG_CANCEL_CURRENT replaces any pending intent already registered with request
                // code 0.
                PendingIntent mPendingIntent = PendingIntent.getActivity(activity.getBaseContext(), mPendingIntentId, new Intent(mStartActivity), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
                // The process exits right after the alarm is set, so the activity comes back about
                // one second later in a new process.
                System.exit(2);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // On failure the timestamped backup is copied back over the config folder, and the
            // backup folder itself is kept.
            FileUtils.copyDirectory(backupPath + backupSuffix, backupPath, true);
        }

    } // onClick

} // BackupAndRestartListener
