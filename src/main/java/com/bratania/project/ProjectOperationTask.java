/*
 * Progress callback that reloads the point layer when run and then invokes the Runnable it was
 * given; the activity passed to the constructor is not kept.
 */
package com.bratania.project;

import com.bratania.base.LongOpDialog;
import com.bratania.project.data.PointLayer;

class ProjectOperationTask extends LongOpDialog.ProgressCallback {
        final Runnable callback;

        ProjectOperationTask(ProjectManageActivity_v4 activity, Runnable callback){
            this.callback = callback;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void run() {
            // Passes itself so reloadPoints reports to this callback.
            PointLayer.getInstance().reloadPoints(this,0,100);

        }


        @Override
        public void onComplete() {
            // The callback runs once the points are reloaded.
            callback.run();
        }

        @Override
        public void onError() {
        }
    };
