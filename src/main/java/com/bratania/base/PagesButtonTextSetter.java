package com.bratania.base;

/** Sets a paged button's text once the activity's window is shown (posted by setPagesButtonTextString). */
final class PagesButtonTextSetter implements Runnable {
    private final GeoBaseActivity activity;
    private final int viewId;
    private final String text;

    PagesButtonTextSetter(GeoBaseActivity activity, int viewId, String text) {
        this.activity = activity;
        this.viewId = viewId;
        this.text = text;
    }

    @Override
    public void run() {
        activity.setPagesButtonTextString(viewId, text);
    }
}
