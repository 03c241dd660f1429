/*
 * Dialog button handler that first saves the base change configuration and then starts the
 * coordinate system conversion on the shared manager, handing over the activity and the task given
 * at construction as the callback.
 */
package com.bratania.project;

import android.content.DialogInterface;

import app.util2.ConditionalTask;
import com.bratania.cube.config.BaseChangeConfig;

class ImportCoordSystemClickListener implements DialogInterface.OnClickListener {
    final ProjectCreateActivity_v4 activity;
    final ConditionalTask callback;
    ImportCoordSystemClickListener(ProjectCreateActivity_v4 activity, ConditionalTask callback){
        super();
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseChangeConfig.getInstance().save();
        CoordinateSystemManager.getInstance()
                .startConversion(activity, null, 0, 100, false, callback);
    }
}
