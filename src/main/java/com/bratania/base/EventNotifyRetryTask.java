package com.bratania.base;

// Hands the event to the activity when run
class EventNotifyRetryTask implements Runnable {
    final GeoEventBaseActivity activity;
    final Object event;

    EventNotifyRetryTask(GeoEventBaseActivity activity, Object event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void run() {
        // Same call as EventNotifyTask. The activity checks visibility before refreshing anything.
        activity.refreshGpsControlsIfVisible(event);
    }
}
