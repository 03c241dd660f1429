/*
 * Completion step passed to the save conversion. When the SaveTask was created with finishActivity
 * true, it sets RESULT_OK on the activity and finishes it. shouldRunOnThread returns true.
 */
package com.bratania.setting.coordsystem;

import android.app.Activity;

import app.util2.ConditionalTask;

class SaveFinishedCallback extends ConditionalTask {
    final SaveTask outer;

    SaveFinishedCallback(SaveTask outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void run2() {
        if (this.outer.finishActivity) {
            this.outer.activity.setResult(Activity.RESULT_OK);
            this.outer.activity.finish();
        }
    }

    @Override
    public boolean shouldRunOnThread() {
        return true;
    }
}
