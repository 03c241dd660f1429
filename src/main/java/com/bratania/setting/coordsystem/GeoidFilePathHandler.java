/*
 * Shows the path of the chosen geoid file, taken from the "GeoidFilePath" extra of the picker
 * result, in the activity's file path view; a null result is ignored.
 */
package com.bratania.setting.coordsystem;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;
import com.bratania.cube.v5.R;

class GeoidFilePathHandler extends ActivityResultHandler
{
   GeoidFilePathHandler(GeoidFileActivity activity)
   {
      this.activity = activity;
   }
   
   @Override
   public void onOkResult(Intent result)
   {
      if (result != null)
      {
         String filePath = result.getStringExtra("GeoidFilePath");
         activity.setTextOrButtonText(R.id.textView_FilePath, filePath);
      }
   }
   
   final GeoidFileActivity activity;
}
