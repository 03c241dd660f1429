/*
 * Drives the grid-data download inside a long-operation dialog, keeping the shared pending flag
 * and its own showStart flag in step with each outcome. onStart clears pending unless the device
 * is offline, and run downloads only while pending is clear. The download callbacks mark failures.
 * onComplete then either runs the ready action or asks the download question again.
 */
package com.bratania.setting.coordsystem;

import android.widget.Toast;

import app.activity.AppHelper;
import com.bratania.cube.v5.R;
import app.geoid.FileDownloader;

class DataDownloadTask extends FileDownloader.DownloadCallback
{

    final DataDownloadStarter starter;
    // cleared when a download fails or is cancelled
    boolean showStart = true;

    DataDownloadTask(DataDownloadStarter starter) {
        this.starter = starter;
    }

    @Override
    public void run() {
        // Skipped while pending is set, as after onStart found no network; a failed downloadAll
        // sets pending and clears showStart.
        if (!starter.pending[0]) {
            boolean success = starter.installer.downloadAll(this);
            starter.pending[0] = !success;
            showStart = success;
        }
    }

    @Override
    public boolean isCancelled2() {
        // Polled by downloadAll after each file; once showStart is cleared it also marks the data
        // pending and returns true, which stops the loop.
        if (showStart)
            return false;
        starter.pending[0] = true;
        return true;
    }

    @Override
    public void onComplete() {
        // While pending is still clear, showStart picks the toast; a failed download sets pending
        // here, so the question is asked again below.
        if (!starter.pending[0]) {
            if (showStart)
                starter.activity.showToastResource(R.string.string_downLoad, Toast.LENGTH_SHORT, false);
            else {
                starter.pending[0] = true;
                starter.activity.showToastResource(R.string.string_not_downLoad, Toast.LENGTH_SHORT, false);
            }
        }
        if (!starter.pending[0])
            starter.onReady.run();
        else
            starter.runnables[0].run();
    }

    @Override
    public void onStart() {
        starter.pending[0] = false;
        if (!AppHelper.isNetworkConnected(starter.activity)) {
            starter.activity.showToastResource(R.string.auth_need_internet, Toast.LENGTH_SHORT, false);
            starter.pending[0] = true;
        }
    }

    @Override
    public void onError() {
        starter.installer.cleanUpFiles();
        starter.pending[0] = true;
        showStart = false;
        starter.runnables[0].run();
    }

    @Override
    public void onError(FileDownloader.DownloadError errorCode) {
        showStart = false;
        starter.pending[0] = true;
    }

    @Override
    public void onFinished(boolean failed) {
        showStart = !failed;
        if (failed)
            starter.pending[0] = true;
    }

}
