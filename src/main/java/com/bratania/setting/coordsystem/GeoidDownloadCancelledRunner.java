/*
 * Shows the download-cancelled toast and then refreshes the activity's search results, the same
 * two steps as the cancelled callback in GeoidDownloadAction.
 */
package com.bratania.setting.coordsystem;

import android.widget.Toast;

import com.bratania.cube.v5.R;

/**
 * Reports a cancelled download and refreshes the list
 */
class GeoidDownloadCancelledRunner implements Runnable
{
    final GeoidSelectionActivity_v5 activity;

    GeoidDownloadCancelledRunner(GeoidSelectionActivity_v5 activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.showToastResource(R.string.string_download_cancelled, Toast.LENGTH_SHORT, false);
        activity.refreshSearchResults();
    }
}
