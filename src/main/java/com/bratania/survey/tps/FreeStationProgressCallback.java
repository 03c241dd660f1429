/*
 * Long-operation callback whose background step runs CoordinateAverager.average with this
 * callback. On completion it toasts the current station name, returns RESULT_OK with the
 * "fromStnSetup:go:survey" exit action and closes the activity.
 */
package com.bratania.survey.tps;

import android.app.Activity;
import android.content.Intent;

import com.bratania.base.LongOpDialog;
import com.bratania.cube.v5.R;

import app.survey.db.CoordinateAverager;
import text.StringFormat;

class FreeStationProgressCallback extends LongOpDialog.ProgressCallback
{
    final TPSFreeStationActivity activity;

    FreeStationProgressCallback(final TPSFreeStationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onStart() {}

    /**
     * Nothing is done here on error: this callback sets no result and does not finish the
     * activity.
     */
    @Override
    public void onError() {}

    @Override
    public void onComplete()
    {
        String toastText = StringFormat.format(activity.getString(R.string.tsprompt_currstnonpt), activity.freeStation.getStnPtName());
        activity.showToastText(toastText, false);
        Intent intent = new Intent();
        intent.putExtra("activityExitAction", "fromStnSetup:go:survey");
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void run()
    {
        CoordinateAverager.average(false, this, 0, 100);
    }
}
