/*
 * Acts as the work and progress callback of a long-operation dialog that opens the last used
 * project. run reads the saved project name, checks that the project's .GSW file exists, and
 * switches to that project. For any result other than 1 it reports the error on the main thread,
 * except for code 2, and then opens the project creator. On success it may ask for a
 * coordinate-system password, then reloads the point layer. onComplete refreshes the activity's
 * project info and views.
 */
package com.bratania.cube;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import app.activity.AppHelper;
import com.bratania.base.LongOpDialog;
import com.bratania.cube.v5.R;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.PointLayer;
import newproject.ProjectCreator;
import paths.PathKey;
import paths.PathManager;

class ProjectOpenCallback extends LongOpDialog.ProgressCallback {
   final AppMainActivityBase activity;

   ProjectOpenCallback(AppMainActivityBase activity) {
      this.activity = activity;
   }

   @Override
   public void onComplete() {
      this.activity.refreshProjectInfo();
      this.activity.refreshViews();
   }

   @Override
   public void run() {
      ProjectManager manager = ProjectManager.getInstance();
      AppMainActivityBase mainActivity = this.activity;
      String projectName = manager.readCurrentProjectName();
      int result;
      // Example: the name "Site" is checked at "Site/Site.GSW" under Folder_Projects. An empty
      // name or a missing file sets result 2 without calling switchProject.
      if (projectName.length() <= 0 || !ch.qos.logback.core.rolling.PathCheck.exists(PathManager.getInstance().getFilePath(PathKey.Folder_Projects, projectName + "/" + projectName + ".GSW"))) {
         result = 2;
      } else {
         // switchProject receives this object as its callback; a return of 1 is the only value
         // treated as success.
         result = manager.switchProject(mainActivity, projectName, this);
      }

      if (result != 1) {
         // result is copied into a final local so the anonymous Runnable can capture it.
         final int errorCode = result;
         AppHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
               // 2 means no usable project: skip the error and go straight to project creation
               if (errorCode != 2) {
                  AppHelper.showProjectError(errorCode);
               }

               ProjectCreator.show(ProjectOpenCallback.this.activity, null);
            }
         });
      } else {
         // The password dialog is posted but not waited for, so the point reload below starts in
         // this same run before any password is entered.
         if (ProjectManager.getInstance().getCoordinateSystemParEncrypt()) {
            AppHelper.runOnMainThread(new Runnable() {
               @Override
               public void run() {
                  AppMainActivityBase owner = ProjectOpenCallback.this.activity;
                  View view = owner.getLayoutInflater().inflate(R.layout.layout_dialog_password_input, null);
                  EditText passwordEdit = (EditText)view.findViewById(R.id.edit_coordinate_password);
                  (new AlertDialog.Builder(owner)).setTitle(com.bratania.cube.v5.R.string.string_input_password).setView(view).setPositiveButton(owner.getString(com.bratania.cube.v5.R.string.button_ok), new PasswordDialogClickListener(owner, passwordEdit)).setNegativeButton(owner.getString(com.bratania.cube.v5.R.string.button_cancel), new NoOpDialogClickListener(owner)).show();
               }
            });
         }

         // This object is passed as the callback again, so the reload reports through the same
         // onComplete that refreshes the activity.
         PointLayer.getInstance().reloadPoints(this, 0, 100);
      }

   }

   /**
    * onStart and onError do nothing; open failures are handled inside run through the result code.
    */
   @Override
   public void onStart() {
   }

   @Override
   public void onError() {
   }
}
