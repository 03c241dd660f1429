/*
 * Progress callback that opens the project on ProjectCreateActivity_v5 when run and closes the
 * activity once done; start and error events do nothing.
 */
package com.bratania.project;

import com.bratania.base.LongOpDialog;
import gnss.receiver.DeviceManager;

class ProjectCreateTask extends LongOpDialog.ProgressCallback {
        final ProjectCreateActivity_v5 activity;

        ProjectCreateTask(ProjectCreateActivity_v5 activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Passes itself to openProject as the progress callback.
            ProjectCreateActivity_v5.openProject(activity, this, 0, 100);
        }

        @Override
        public void onStart() {
            }


        @Override
        public void onComplete() {
            // Once the project is open, acquisition is turned off and the activity closes with result -1.
            DeviceManager.getInstance().setEnabled(false);
            activity.exitActivity(-1);
        }

        @Override
        public void onError() {
        }
    };
