/*
 * Redraws the measure activity's list after its measurements change; it needs the UI thread.
 */
package com.bratania.survey.disto;

class NotifyAdapterRunnable implements Runnable
{
    final MileseeyDistoMeasureActivity activity;

    NotifyAdapterRunnable(MileseeyDistoMeasureActivity activity)
    {
        this.activity = activity;
    }

    @Override public void run() {
        activity.adapter.notifyDataSetChanged();
    }
};
