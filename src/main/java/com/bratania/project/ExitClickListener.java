/*
 * Runs on the cancel button of the password dialog. It asks the activity's runAfterLoad to finish
 * the activity once loading is done.
 */
package com.bratania.project;

import android.content.DialogInterface;

/** Closes the activity when the password input is cancelled. */
class ExitClickListener implements DialogInterface.OnClickListener {
    final ProjectManageActivity_v5 activity;
    ExitClickListener(ProjectManageActivity_v5 activity) { this.activity = activity; }
    @Override public void onClick(DialogInterface dialog, int which) {
        // null is passed where ProjectOpenTask passes itself as the progress task.
        ProjectManageActivity_v5.runAfterLoad(activity,null, new Runnable() {
            @Override public void run() { activity.finish(); }
        });
    }
}
