/*
 * Work body for the save wait dialog. run starts the manager's conversion, passing the activity,
 * this task as progress callback, the overwrite flag and a SaveFinishedCallback that may close the
 * activity. The remaining callbacks do nothing.
 */
package com.bratania.setting.coordsystem;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.LongOpDialog;
import com.bratania.project.CoordinateSystemManager;

class SaveTask extends LongOpDialog.ProgressCallback {
    final CoordinateSystemManager project;
    final GeoBaseActivity activity;
    final boolean overwrite;
    final boolean finishActivity;

    SaveTask(CoordinateSystemManager project, GeoBaseActivity activity, boolean overwrite, boolean finishActivity) {
        super();
        this.project = project;
        this.activity = activity;
        this.overwrite = overwrite;
        this.finishActivity = finishActivity;
    }

    @Override
    public void run() {
        // Closing the activity happens through SaveFinishedCallback, never through onComplete,
        // which is empty here just like onError and onCancel.
        this.project.startConversion(
                this.activity,
                this,
                0,
                100,
                this.overwrite,
                new SaveFinishedCallback(this)
        );
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError() {
    }

    public void onCancel() {
    }
}
