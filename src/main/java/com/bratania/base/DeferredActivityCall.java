/*
 * Captures an activity, an int code and a string, so that a later run() can pass the code and
 * string to the activity's setPagesButtonTextString.
 */
package com.bratania.base;

public final class DeferredActivityCall implements Runnable {
    public final GeoBaseActivity activity;
    public final int requestCode;
    public final String text;

    @Override
    public final void run() {
        GeoBaseActivity geoBaseActivity = this.activity;
        int i = this.requestCode;
        String str = this.text;
        int unused = GeoBaseActivity.NO_VALUE;
        geoBaseActivity.setPagesButtonTextString(i, str);
    }

    public DeferredActivityCall(GeoBaseActivity geoBaseActivity, int i, String str) {
        this.activity = geoBaseActivity;
        this.requestCode = i;
        this.text = str;
    }
}
