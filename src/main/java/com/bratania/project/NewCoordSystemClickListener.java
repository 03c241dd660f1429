/*
 * Dialog button handler that starts a new coordinate system: it resets the shared manager to WGS84
 * and resets the correction parameters of the base change configuration before opening the editor
 * with request code 2, the same code EditCoordSystemAction uses.
 */
package com.bratania.project;

import android.content.DialogInterface;
import android.content.Intent;

import com.bratania.cube.config.BaseChangeConfig;
import com.bratania.setting.coordsystem.EditCoordinateSystemActivity;

class NewCoordSystemClickListener implements DialogInterface.OnClickListener {
    final ProjectCreateActivity_v4 activity;

    NewCoordSystemClickListener(ProjectCreateActivity_v4 activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CoordinateSystemManager.getInstance().resetToWgs84(false);
        BaseChangeConfig.getInstance().resetCorrectParams();
        Intent intent = new Intent(activity, EditCoordinateSystemActivity.class);
        activity.startActivityForResult(intent, 2, null);
    }
}
