/*
 * Handles OK in the password dialog for an ".ep" coordinate system file. The typed password is set
 * as both the normal and the advanced password before the file is checked, and an invalid file
 * shows a password error toast. An encrypted file is saved under the project name with an ".EP"
 * extension, the project is reopened, and the limit date is shown in a dialog whose dismissal
 * closes the activity. Any other valid file is built into settings, loaded into the project
 * manager and converted under a long-operation dialog.
 */
package com.bratania.setting.coordsystem;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.activity.License;
import com.bratania.base.LongOpDialog;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.ProjectSettings;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import text.StringFormat;

/** Click OK button of the Password dialog */
class PasswordOkListener implements DialogInterface.OnClickListener
{
   PasswordOkListener(EditCoordinateSystemActivity activity, 
                      EditText_new edit_password,
                      com.bratania.cube.CoordinateSystemManager cs)
   {
      this.activity = activity;
      this.passwordField = edit_password;
      this.coordSystem = cs;
   }
   
   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      final String password = passwordField.getTextString();
      coordSystem.setPassword(password);
      coordSystem.setAdvancedPassword(password);
      if (coordSystem.isFileValid())
      {
         if (coordSystem.isEncrypted())
         {
            // With a project path ending in a separator and a project named "demo", the saved file
            // is that folder followed by "demo.EP".
            String file_path = ProjectManager.getInstance().getProjectPath() + 
                  ProjectManager.getInstance().getName() + ".EP";
            coordSystem.setFileName(file_path);
            // The advanced password is cleared before saving, while the normal password stays set.
            coordSystem.setAdvancedPassword("");
            coordSystem.saveFile();
            ProjectManager.getInstance().openProject(activity, true, true);
            ProjectManager.getInstance().setProjectName(this.activity, password);
            String warning =
               StringFormat.format("%s:%s", activity.getString(R.string.string_coordsystem_par_limit_date),
                                             CoordinateSystemManager.getInstance().getStore().getLimitDateText());
            AlertDialog.Builder builder =
               new AlertDialog.Builder(activity);
            builder.setIcon(R.drawable.menu_icon_3_pressed);
            builder.setTitle(R.string.dialog_prompt);
            builder.setMessage(warning);
            builder.setPositiveButton(R.string.button_ok, new DismissClickListener2(activity));
            AlertDialog m = builder.create();
            m.setOnDismissListener(new DialogInterface.OnDismissListener()
               {
                  @Override
                  public void onDismiss(DialogInterface d)
                  {
                     activity.finish();
                  }
               });
            m.show();
            // The activity closes once the dialog is dismissed, so DismissClickListener2 only
            // has to dismiss it.
         }
         else
         {
            ProjectSettings cs = coordSystem.buildCoordinateSystem();
            // State 1 is set before loading, as in the list selection path.
            cs.setState(1);
            final CoordinateSystemManager manager = CoordinateSystemManager.getInstance();
            manager.loadSettings(activity, cs);
            // The conversion runs over the progress range 0 to 100; on completion only the
            // parameter views are refreshed, unlike ApplyProjectTask, which also updates the top
            // warning and runs a finish action.
            LongOpDialog.show(activity, R.string.longop_waitdlg_wait,
                              new LongOpDialog.ProgressCallback()
               {
                  @Override
                  public void onComplete()
                  {
                     activity.refreshParameterViews(false);
                  }
                  @Override
                  public void run()
                  {
                     manager.startConversion(activity, this, 0, 100,
                                             License.isAtLeastVersion(License.versionTwo), null);
                  }
                  @Override
                  public void onStart() {}
                  @Override
                  public void onError() {}
               }, false);
         }
      }
      else 
      {
         activity.showToastText(activity.getString(R.string.string_password_error), false);
      }
   }

   final EditCoordinateSystemActivity activity;
   final EditText_new passwordField;
   final com.bratania.cube.CoordinateSystemManager coordSystem;
}
