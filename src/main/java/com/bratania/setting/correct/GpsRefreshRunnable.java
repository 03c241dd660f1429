/*
 * A runnable that calls the GPS localization activity's static name prompt for that activity.
 */
package com.bratania.setting.correct;

class GpsRefreshRunnable implements Runnable {
    final GPSLocalizationActivity activity;

    GpsRefreshRunnable(GPSLocalizationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run() {
        GPSLocalizationActivity.promptForLocalizationName(activity);
    }
}
