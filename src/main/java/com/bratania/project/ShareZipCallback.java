/*
 * Receives the result of zipping the selected project. On success it shares the ZIP through the
 * app's file provider, with a subject built from the project name. Otherwise it posts an error
 * toast to the main thread.
 */
package com.bratania.project;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.archive.ZipArchiver;
import com.bratania.cube.v5.R;
import share.ShareFiles;
import text.StringFormat;

import java.util.Locale;

/** Handles ZIP completion callback. */
class ShareZipCallback implements ZipArchiver.ZipListener {
    final ProjectManageActivity_v5 activity;
    final Context context;

    ShareZipCallback(ProjectManageActivity_v5 activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override public void onFinished(ZipArchiver.ZipStatus status, String resultingPath) {
        // Sharing needs both a Succeeded status and a non-null path, and a missing path counts as
        // a failure.
        if (status == ZipArchiver.ZipStatus.Succeeded && resultingPath != null) {
            ShareFiles.share(new ShareFiles.ShareParams(context, "com.bratania.cube.v5.provider",
                    StringFormat.formatWithLocale(Locale.ENGLISH, activity.getString(R.string.subject_sharingacubeajob), activity.selectedProjectName),
                    resultingPath, false));
        } else {
            // The toast is posted to the main looper, so it is shown on the UI thread whatever
            // thread calls onFinished.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override public void run() { activity.showToastResource(R.string.err_couldnotcreatezip, 0, false); }
            });
        }
    }

    @Override public boolean onProgress(int percentComplete) { return true; }
}
