/*
 * Dialog button handler that reloads the project data and closes the project management activity
 * afterwards.
 */
package com.bratania.project;

import android.content.DialogInterface;

class ProjectExitClickListener implements DialogInterface.OnClickListener {
    final ProjectManageActivity_v4 activity;

    ProjectExitClickListener(ProjectManageActivity_v4 projectmanageactivity_v4) {
        super();
        activity = projectmanageactivity_v4;
    }
        /**
         * Loads the project data, then finishes the activity.
         *
         * @param dialog
         * @param which
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ProjectManageActivity_v4.loadProjectData(activity, null, new Runnable() {
                @Override
                public void run() {
                    // finish is called inside the Runnable, so the activity closes only when
                    // loadProjectData runs it, not right after the click.
                    activity.finish();
                }
            });
        }
}
