/*
 * Forms the background step of a wait dialog on the one-point localization screen. run starts the
 * project's coordinate conversion over progress 0 to 100 and hands on the caller's task; the other
 * callbacks do nothing.
 */
package com.bratania.setting.correct;

import app.activity.License;
import app.util2.ConditionalTask;
import com.bratania.base.LongOpDialog;
import com.bratania.project.CoordinateSystemManager;

class GpsOnePtSaveTask extends LongOpDialog.ProgressCallback {
    final CoordinateSystemManager projectManager;
    final GPSOnePtLocalizationActivity activity;
    final ConditionalTask listener;

    @Override
    public void run() {
        // The flag is true when the licence is at least version two or has expired.
        projectManager.startConversion(activity,this,0,100, License.isAtLeastVersion(License.versionTwo) || License.isExpired(),listener);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onStart() {

    }

    GpsOnePtSaveTask(GPSOnePtLocalizationActivity activity, CoordinateSystemManager projectManager, ConditionalTask listener)
    {
        this.projectManager = projectManager;
        this.activity = activity;
        this.listener = listener;
    }
}
