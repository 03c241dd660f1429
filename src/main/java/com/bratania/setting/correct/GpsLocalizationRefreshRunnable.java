/*
 * A runnable that calls the GPS localization activity's static name prompt for the given activity.
 */
package com.bratania.setting.correct;

class GpsLocalizationRefreshRunnable implements Runnable {
    final GPSLocalizationActivity activity;

    GpsLocalizationRefreshRunnable(GPSLocalizationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run() {
        GPSLocalizationActivity.promptForLocalizationName(activity);
    }
}
