/*
 * Runs a coordinate conversion of the given project as a long operation; once it completes, it
 * refreshes the activity's parameter views and top warning, then runs the supplied finish action.
 */
package com.bratania.setting.coordsystem;

import app.activity.License;
import com.bratania.base.LongOpDialog;
import com.bratania.project.CoordinateSystemManager;

class ApplyProjectTask extends LongOpDialog.ProgressCallback {

   ApplyProjectTask(EditCoordinateSystemActivity activity, CoordinateSystemManager project, Runnable onFinished) {
      this.activity = activity;
      this.project = project;
      this.onFinished = onFinished;
   }

   @Override
   public void onStart() {}

   @Override
   public void run() {
      // Passes this task and the range 0 to 100 to the conversion, and the last flag comes from
      // the license version check.
      project.startConversion(activity, this, 0, 100, License.isAtLeastVersion(License.versionTwo), null);
   }

   @Override
   public void onComplete() {
      activity.refreshParameterViews(false);
      activity.updateTopWarning();
      onFinished.run();
   }

   @Override
   public void onError() {}

   final EditCoordinateSystemActivity activity;
   final CoordinateSystemManager project;
   final Runnable onFinished;
}
