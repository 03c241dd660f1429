/*
 * Loads the coordinate system file of a project chosen in a picker. The folder and name extras are
 * joined into a ".sp" path and passed to CoordSystemFileLoader with the activity's model select
 * listener.
 */
package com.bratania.setting.coordsystem;

import android.content.Intent;

import java.io.File;

import unnamed.FileNameBuilder;
import util.StringUtils;
import com.bratania.base.ActivityResultHandler;

/** Handles the selected project */
class ProjectSelectedHandler extends ActivityResultHandler
{
   ProjectSelectedHandler(EditCoordinateSystemActivity activity)
   {
      this.activity = activity;
   }
   
   @Override
   public void onOkResult(Intent result)
   {
      if (result != null)
      {
         String projectPath = result.getStringExtra("SelectedProjectFolder");
         String projectName = result.getStringExtra("SelectedProjectName");
         if (projectPath != null && projectName != null)
         {
            // A separator is appended when missing, so the folder ends in one before
            // FileNameBuilder joins it with the name and ".sp".
            if (!projectPath.endsWith(File.separator))
               projectPath = StringUtils.concat(projectPath, File.separator);
            String fullPath = FileNameBuilder.build(projectPath, projectName, ".sp");
            CoordSystemFileLoader.loadFile(activity, fullPath, null, "", activity.modelSelectListener);
         }
      }
   }

   final EditCoordinateSystemActivity activity;
}
