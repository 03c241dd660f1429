/*
 * Shows the not-downloaded toast and refreshes the activity's search results, whereas the matching
 * callback inside GeoidDownloadAction only shows the toast.
 */
package com.bratania.setting.coordsystem;

import android.widget.Toast;

import com.bratania.cube.v5.R;

/**
 * Reports a declined download and refreshes the list
 */
class GeoidDownloadDeclinedRunner implements Runnable
{
    final GeoidSelectionActivity_v5 activity;

    GeoidDownloadDeclinedRunner(GeoidSelectionActivity_v5 activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.showToastResource(R.string.string_not_downLoad, Toast.LENGTH_SHORT, false);
        activity.refreshSearchResults();
    }
}
