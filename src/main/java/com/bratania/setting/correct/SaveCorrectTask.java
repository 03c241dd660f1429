/*
 * Forms the wait-dialog step that saves a localization. run starts the project's coordinate
 * conversion over progress 0 to 100 and passes the caller's task on; the completion, error and
 * start callbacks do nothing.
 */
package com.bratania.setting.correct;

import app.activity.License;
import app.util2.ConditionalTask;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.project.CoordinateSystemManager;

class SaveCorrectTask extends LongOpDialog.ProgressCallback {
    final CoordinateSystemManager projectManager;
    final GeoBaseActivity activity;
    final ConditionalTask listener;

    @Override
    public void run() {
        // The flag is true when the licence is at least version two or has expired, unlike the
        // open-parameters tasks, which test the version alone.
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

    SaveCorrectTask(CorrectSession session, CoordinateSystemManager projectManager, GeoBaseActivity activity, ConditionalTask listener)
    {
        this.projectManager = projectManager;
        this.activity = activity;
        this.listener = listener;
    }
}
