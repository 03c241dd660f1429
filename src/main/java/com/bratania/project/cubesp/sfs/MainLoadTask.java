/*
 * In run(), loads the system configuration, gives the device manager the activity as its context
 * and initialises the activity's configs. onComplete then notifies the activity and clears the
 * device manager's busy flag; onError leaves that flag unchanged.
 */
package com.bratania.project.cubesp.sfs;

import com.bratania.base.LongOpDialog;
import com.bratania.cube.config.SystemConfig;
import gnss.receiver.DeviceManager;

class MainLoadTask extends LongOpDialog.ProgressCallback
{
    final CubeSP_SFS_MainActivity activity;

    MainLoadTask(CubeSP_SFS_MainActivity outer)
    {
        super();
        activity = outer;
    }

    @Override
    public void onComplete() {
        activity.onStateChanged();
        DeviceManager.getInstance().setBusy(false);
    }

    @Override
    public void run()
    {
        SystemConfig cfgMgr = SystemConfig.getInstance();
        cfgMgr.load(true);

        DeviceManager.getInstance().setContext(activity);

        activity.initConfigs();
    }

    @Override
    public void onError()
    {
    }

    @Override
    public void onStart()
    {
    }
}
