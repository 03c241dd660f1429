package com.bratania.setting.correct;

import android.content.Intent;

import app.activity.License;
import com.bratania.base.LongOpDialog;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.setting.coordsystem.CorrectParameterActivity;

/**
 * Runs the conversion, then opens the correction parameter screen from the base point activity.
 */
class BasePointOpenParamsTask extends LongOpDialog.ProgressCallback {
    final CorrectForBasePointActivity activity;

    BasePointOpenParamsTask(CorrectForBasePointActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        Intent myIntent = new Intent();
        myIntent.setClass(activity, CorrectParameterActivity.class);
        activity.startActivity(myIntent);
    }

    @Override
    public void run() {
        // No listener is passed, because the screen switch happens in onComplete. Here an expired
        // licence alone does not set the flag.
        CoordinateSystemManager.getInstance()
            .startConversion(activity,this,0,100,
                License.isAtLeastVersion(License.versionTwo),null);
    }

    @Override
    public void onError() {
    }

    @Override
    public void onStart() {

    }
}
