/*
 * Refreshes the coord system screen by running the activity's onDataLoaded hook first and then
 * rebuilding its filtered list, in that order.
 */
package com.bratania.setting.coordsystem;

class CoordModelRefreshRunner implements Runnable
{
    final CoordModelActivity activity;

    CoordModelRefreshRunner(CoordModelActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.onDataLoaded.run();
        CoordModelActivity.refreshFilteredList(activity);
    }
}
