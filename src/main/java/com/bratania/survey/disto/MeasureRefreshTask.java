/*
 * Runnable that tells the activity's measureAdapter its data changed, so the bound list redraws.
 */
package com.bratania.survey.disto;

class MeasureRefreshTask implements Runnable
 {
    final LeicaDistoMeasureActivity activity;

    MeasureRefreshTask(LeicaDistoMeasureActivity activity)
     {
        super();
        this.activity = activity;
    }

    public void run()
     {
        activity.measureAdapter.notifyDataSetChanged();
    }
}
