package com.bratania.base;

// Hands the event to the activity when run
class EventNotifyTask implements Runnable {
    final GeoEventBaseActivity activity;
    final Object event;

    EventNotifyTask(GeoEventBaseActivity activity, Object event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void run() {
        // The activity decides what to refresh; this only defers the call.
        activity.refreshGpsControlsIfVisible(event);
    }
}
