/*
 * Applies the coordinate system picked from a list. The serialized "item" extra is converted to
 * project settings, marked with state 1 and loaded into the project manager. The activity's views
 * and top warning are then refreshed.
 */
package com.bratania.setting.coordsystem;

import android.content.Intent;

import app.pelvebex.CoordSystemSettings;
import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.ProjectSettings;
import com.bratania.project.CoordinateSystemManager;

class ItemSelectedHandler extends ActivityResultHandler
{
   ItemSelectedHandler(EditCoordinateSystemActivity activity)
   {
      this.activity = activity;
   }
   
   @Override
   public void onOkResult(Intent result)
   {
      if (result != null) 
      {
         CoordSystemSettings item = (CoordSystemSettings)result.getSerializableExtra("item");
         if (item != null)
         {
            ProjectSettings clone = item.toCoordSystem();
            clone.setState(1);
            CoordinateSystemManager cs = CoordinateSystemManager.getInstance();
            cs.loadSettings(activity, clone);
            // The activity's parameter set also receives the settings, but only while usingNewRtcm
            // is false and a parameter set exists.
            if (!activity.usingNewRtcm && activity.paramSet != null)
               activity.paramSet.applyParameters(clone);
            activity.refreshParameterViews(false);
            activity.updateTopWarning();
         }
      }
   }

   final EditCoordinateSystemActivity activity;
}
