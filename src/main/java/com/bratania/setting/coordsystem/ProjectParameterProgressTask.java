/*
 * Progress callback for a long-operation dialog that runs the coordinate conversion over 0 to 100
 * percent. On completion it closes the project parameter screen with RESULT_OK and an empty
 * intent.
 */
package com.bratania.setting.coordsystem;

import android.app.Activity;
import android.content.Intent;

import app.activity.License;
import com.bratania.base.LongOpDialog;
import com.bratania.project.CoordinateSystemManager;

class ProjectParameterProgressTask extends LongOpDialog.ProgressCallback
{
    final ProjectParameterActivity activity;

    ProjectParameterProgressTask(ProjectParameterActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        // The flag passed here is whether the license is at least versionTwo.
        CoordinateSystemManager.getInstance().startConversion(activity, this, 0, 100, License.isAtLeastVersion(License.versionTwo), null);
    }

    @Override
    public void onComplete() {
        Intent i = new Intent();
        activity.setResult(Activity.RESULT_OK, i);
        activity.finish();
    }

    @Override
    public void onStart() {
    }

    /**
     * onError does nothing, so a failed conversion leaves the screen open.
     */
    @Override
    public void onError() {

    }

}
