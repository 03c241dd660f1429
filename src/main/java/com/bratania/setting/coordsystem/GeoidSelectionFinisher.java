/*
 * Runs the activity's initRunnable and only then refreshes its search results, so the refresh sees
 * whatever the init step set up.
 */
package com.bratania.setting.coordsystem;

class GeoidSelectionFinisher implements Runnable
{
    final GeoidSelectionActivity_v5 activity;

    GeoidSelectionFinisher(GeoidSelectionActivity_v5 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.initRunnable.run();
        activity.refreshSearchResults();
    }
}
