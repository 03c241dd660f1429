/*
 * Task that opens the coordinate system editor from the project creation activity with request
 * code 2, and returns true from shouldRunOnThread.
 */
package com.bratania.project;

import android.content.Intent;

import app.util2.ConditionalTask;
import com.bratania.setting.coordsystem.EditCoordinateSystemActivity;

class EditCoordSystemAction extends ConditionalTask {
        final ProjectCreateActivity_v4 activity;

        EditCoordSystemAction(ProjectCreateActivity_v4 activity){
            this.activity = activity;
        }

    @Override
    public void run2() {
            Intent intent = new Intent(activity, EditCoordinateSystemActivity.class);
            activity.startActivityForResult(intent, 2, null);
        }

    @Override
    public boolean shouldRunOnThread() {
        return true;
    }
}
