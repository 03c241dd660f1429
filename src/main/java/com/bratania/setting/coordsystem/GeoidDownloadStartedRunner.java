/*
 * Shows the downloaded toast and then reloads the whole geoid catalog through the static
 * reloadCatalog, rather than only refreshing the search results.
 */
package com.bratania.setting.coordsystem;

import android.widget.Toast;

import com.bratania.cube.v5.R;

class GeoidDownloadStartedRunner implements Runnable
{
    final GeoidSelectionActivity_v5 activity;

    GeoidDownloadStartedRunner(GeoidSelectionActivity_v5 activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.showToastResource(R.string.string_downLoad, Toast.LENGTH_SHORT, false);
        GeoidSelectionActivity_v5.reloadCatalog(activity);
    }
}
