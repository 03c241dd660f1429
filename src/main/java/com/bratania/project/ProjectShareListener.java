/*
 * Receives the result of zipping a project: on success it shares the archive with a subject built
 * from the selected project name, otherwise it shows an error toast.
 */
package com.bratania.project;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bratania.cube.v5.R;

import java.util.Locale;

import app.archive.ZipArchiver;
import share.ShareFiles;
import text.StringFormat;

class ProjectShareListener implements ZipArchiver.ZipListener {
    final ProjectManageActivity_v4 activity;
    final Context context;

    ProjectShareListener(ProjectManageActivity_v4 projectmanageactivity_v4, Context context2) {
        this.activity = projectmanageactivity_v4;
        this.context = context2;
    }

    @Override
    public boolean onProgress(int percentage) {
        return true;
    }

    @Override
    public void onFinished(ZipArchiver.ZipStatus status, final String filepath) {
        if (status == ZipArchiver.ZipStatus.Succeeded && filepath != null) {
            Locale loc = Locale.ENGLISH;
            String name = this.activity.selectedItem;
            // The subject string resource is formatted with the selected item under
            // Locale.ENGLISH.
            String sub = StringFormat.formatWithLocale(loc, this.activity.getString(R.string.subject_sharingacubeajob), name);
            ShareFiles.share(new ShareFiles.ShareParams(this.context, "com.bratania.cube.v5.provider", sub, filepath, false));
            return;
        }
        // Any other status, or a null path, posts the toast to the main looper so it runs on the
        // UI thread whatever thread calls onFinished.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.showToastResource(R.string.err_couldnotcreatezip, 0, false);
            }
        });
    }
}
