package com.bratania.survey.tps;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

import app.refs.GlobalObjRefsMgr;

/**
 * Takes the selected free station from the global object references manager,
 * stores it in the activity and refreshes the pages.
 */
class FreeStationExistingHandler extends ActivityResultHandler
{
    final TPSFreeStationActivity activity;

    FreeStationExistingHandler(final TPSFreeStationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onOkResult(final Intent resultData)
    {
        GlobalObjRefsMgr globalsMgr = GlobalObjRefsMgr.requireInstance();
        // The selection is looked up under this fixed key. If nothing is stored there, the
        // activity and its pages are left unchanged.
        FreeStationConfig freeStnData = (FreeStationConfig)globalsMgr.take("SelectedExistingTPSFreeStation");

        if (freeStnData != null)
        {
            activity.freeStation = freeStnData;
            TPSFreeStationActivity.refreshPages(activity, true);
        }
    }
}
