/*
 * Runs the startup work of a long operation for the DRG main activity: run reloads the system
 * config, hands the activity to the device manager and calls initConfigs; onComplete tells the
 * activity its state changed and clears the device manager's busy flag.
 */
package com.bratania.project.cubesp.drg;

import com.bratania.base.LongOpDialog;
import com.bratania.cube.config.SystemConfig;

import gnss.receiver.DeviceManager;

class MainActivityCallback extends LongOpDialog.ProgressCallback
{
    final CubeSP_DRG_MainActivity activity;

    MainActivityCallback(CubeSP_DRG_MainActivity activity)
    {
        this.activity = activity;
    }

    
    @Override
    public void onComplete()
    {
        activity.onStateChanged();
        DeviceManager.getInstance().setBusy(false);
    }

    @Override
    public void run()
    {
        // The config is loaded before initConfigs so the activity's setup reads the fresh values.
        SystemConfig.getInstance().load(true);

        DeviceManager.getInstance().setContext(activity);
        activity.initConfigs();
    }


    public void onCancel()
    {

    }

    @Override
    public void onError()
    {

    }

}
