/*
 * Handles the end of a zip job started from the library chooser. On success with an output path,
 * it shares that file through ShareFiles with the app's file provider authority and a subject
 * built from the file name; otherwise it shows an error toast.
 */
package com.bratania.PointSymbols;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.archive.ZipArchiver;
import com.bratania.cube.v5.R;
import share.ShareFiles;

class LibraryZipShareListener implements ZipArchiver.ZipListener {
    final ActivityPointSymbolsLibraryChoose activity;

    LibraryZipShareListener(ActivityPointSymbolsLibraryChoose activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(ZipArchiver.ZipStatus status, String s) {
        if (status == ZipArchiver.ZipStatus.Succeeded && s != null) {
            Activity context = activity;
            ShareFiles.share(new ShareFiles.ShareParams(context,
                    "com.bratania.cube.v5.provider",
                    context.getString(R.string.subject_sharingacubeajob, new java.io.File(s).getName()), s, false));
        } else {
            // Posted to the main looper so the toast is shown on the UI thread, whatever thread
            // reports the result.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    activity.showToastResource(R.string.err_couldnotcreatezip, Toast.LENGTH_SHORT, false);
                }
            });
        }
    }

    @Override
    public boolean onProgress(int percent) {
        return true;
    }
}
