/*
 * Starts a geoid file download for a chosen catalog entry, but only with a network connection.
 * GeoidDownloader.download receives the entry's file path and three callbacks, each of which shows
 * a toast for an outcome. The downloaded callback also runs the FilePathResult, and the cancelled
 * callback refreshes the search results.
 */
package com.bratania.setting.coordsystem;

import android.widget.Toast;

import app.activity.AppHelper;
import com.bratania.cube.v5.R;
import app.geoid.GeoidCatalog;
import app.geoid.GeoidDownloader;

/**
 * Yes - attempt start download
 *
 */
class GeoidDownloadAction implements Runnable
{
    final GeoidSelectionActivity_v5 activity;
    final GeoidCatalog.GeoidEntry geoidItem;
    final GeoidSelectionActivity_v5.FilePathResult entry;

    GeoidDownloadAction(GeoidSelectionActivity_v5 activity, GeoidCatalog.GeoidEntry geoidItem, GeoidSelectionActivity_v5.FilePathResult entry)
    {
        this.activity = activity;
        this.geoidItem = geoidItem;
        this.entry = entry;
    }

    @Override
    public void run()
    {
        // do not do download offline
        if (!AppHelper.isNetworkConnected(activity))
        {
            // Offline, only a toast is shown and GeoidDownloader is never called.
            activity.showToastResource(R.string.auth_need_internet, Toast.LENGTH_SHORT, false);
        } else {
            GeoidDownloader.download(
                    activity,
                    geoidItem,
                    entry.filePath,
                    new Runnable() {
                        public void run() {
                            activity.showToastResource(R.string.string_downLoad, Toast.LENGTH_SHORT, false);
                            // The toast comes first, then control passes to the FilePathResult.
                            entry.run();
                        }
                    },
                    new Runnable() {
                        public void run() {
                            activity.showToastResource(R.string.string_download_cancelled, Toast.LENGTH_SHORT, false);
                            activity.refreshSearchResults();
                        }
                    },
                    new Runnable() {
                        public void run() {
                            // Unlike the cancelled callback, this one leaves the search results as
                            // they are.
                            activity.showToastResource(R.string.string_not_downLoad, Toast.LENGTH_SHORT, false);
                        }
                    });
        }
    }
}
