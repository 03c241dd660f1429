/*
 * Imports a coordinate system from the file path that the picker returns under "RootPath",
 * choosing the route by the lower-cased extension. A ".sp" file is loaded and, if its load state
 * is 1, its settings are applied to the project and converted under a long-operation dialog. An
 * ".ep" file goes to a password dialog that checks and applies it later. A ".jxl" job file is read
 * and its parameters imported, subject to a license check. A null result, a null path or any other
 * extension does nothing.
 */
package com.bratania.setting.coordsystem;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import app.activity.License;
import model.JobFileModel;
import jobfile.JobFileReader;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.LongOpDialog;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.ProjectSettings;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import unnamed.AntennaCodes;

/** Handles the file selected for import */
class FileImportResultHandler extends ActivityResultHandler
{
   FileImportResultHandler(EditCoordinateSystemActivity activity)
   {
      this.activity = activity;
   }
   
   @Override
   public void onOkResult(Intent result)
   {
      if (result != null)
      {
         final String slectedItem = result.getStringExtra("RootPath");
         String filePath = slectedItem;
         if (filePath != null)
         {
            final EditCoordinateSystemActivity activity = this.activity;
            if (filePath.toLowerCase().endsWith(".sp"))
            {
               Runnable onFinished = new Runnable() {
                  @Override
                  public void run()
                  {
                     activity.showToastText(activity.getString(R.string.toast_apply_succeed), false);
                  }
               };
               // The project manager singleton receives the settings built from the file; the
               // local cube manager only parses it.
               final CoordinateSystemManager project = CoordinateSystemManager.getInstance();
               
               com.bratania.cube.CoordinateSystemManager cs = new com.bratania.cube.CoordinateSystemManager();
               int state = cs.loadFile(filePath);
               // Any load state other than 1 is dropped with no message.
               if (state == 1)
               {
                  ProjectSettings cs2 = cs.buildCoordinateSystem();
                  project.loadSettings(activity, cs2);
                  
                  // long operation
                  ApplyProjectTask task = new ApplyProjectTask(activity, project, onFinished);
                  // After the conversion completes, the task refreshes the views and runs
                  // onFinished, which shows the success toast.
                  LongOpDialog.showMessage(activity, activity.getString(R.string.longop_waitdlg_wait), 
                        task, false, true);
               }
            }
            else if (filePath.toLowerCase().endsWith(".ep"))
            {
               com.bratania.cube.CoordinateSystemManager cs = new com.bratania.cube.CoordinateSystemManager();
               // Only the file name is set here; PasswordOkListener sets the password and checks
               // the file when OK is clicked.
               cs.setFileName(filePath);
               
               // create a custom dialog
               View view = activity.getLayoutInflater().inflate(R.layout.layout_dialog_password_input, null);
               EditText_new edit_password = (EditText_new)view.findViewById(R.id.edit_coordinate_password);
               AlertDialog.Builder builder =
                  new AlertDialog.Builder(activity);
               builder.setTitle(R.string.string_input_password).setView(view);
               builder.setPositiveButton(activity.getString(R.string.button_ok),
                                         new PasswordOkListener(activity, edit_password, cs));
               builder.setNegativeButton(activity.getString(R.string.button_cancel),
                                         new CancelClickListener2(activity));
               builder.show();
            }
            else if (filePath.toLowerCase().endsWith(".jxl"))
            {
               // The job file is imported only if the license reports version 5 or above, or
               // reports expired; otherwise the selection is silently ignored.
               if (License.isVersionAtLeast(5) || License.isExpired())
               {
                  // read the parameters
                  boolean bOk = false;
                  try
                  {
                     JobFileModel model =
                        new JobFileModel();
                     int status = new JobFileReader(model).load(filePath);
                     // Status 1 means the file was read; other statuses are mapped through
                     // AntennaCodes.classify to a not-found, access-denied or invalid-format
                     // toast.
                     if (status == 1)
                     {
                        CoordinateSystemManager cs =
                           CoordinateSystemManager.getInstance();
                        bOk = cs.importParameters(activity, model);
                     }
                     else
                     {
                        switch (AntennaCodes.classify(status))
                        {
                           case 1:
                              activity.showToastResource(R.string.dataimport_err_filenotfound, 0, false);
                              break;
                              
                           case 2:
                              activity.showToastResource(R.string.dataimport_err_fileaccessdenied, 0, false);
                              break;
                              
                           default:
                              activity.showToastResource(R.string.dataimport_err_invalidfileformat, 0, false);
                              break;
                        }
                     }
                  }
                  catch (Exception e)
                  {
                     // An exception leaves bOk false; the stack trace records it and a toast reports it.
                     e.printStackTrace();
                     activity.showToastResource(R.string.dataimport_err_invalidfileformat, 0, false);
                  }
                  
                  // show result
                  if (bOk)
                  {
                     // Views and warning are refreshed only when importParameters returned true; a
                     // failed import after status 1 shows no toast here.
                     activity.refreshParameterViews(false);
                     activity.updateTopWarning();
                     activity.showToastText(activity.getString(R.string.toast_apply_succeed), false);
                  }
               }
            }
         }
      }
   }
   
   final EditCoordinateSystemActivity activity;
}
