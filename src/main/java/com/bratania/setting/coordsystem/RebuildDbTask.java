/*
 * Opens the standard database with its true flag and this task as progress callback, then opens
 * the user database, with toasts shown at start and finish.
 */
package com.bratania.setting.coordsystem;

import android.content.Context;

import app.pelvebex.StdPelveBexStore;
import app.pelvebex.UserPelveBexStore;
import com.bratania.base.LongOpDialog;

class RebuildDbTask extends LongOpDialog.ProgressCallback
{

   RebuildDbTask(EditCoordinateSystemActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public void onComplete()
   {
      activity.showToastText("Standard DB rebuilt", false);
   }

   @Override
   public void onStart()
   {
      activity.showToastText("Rebuilding Standard DB", false);
   }

   @Override
   public void run()
   {
      Context appContext = activity.getApplicationContext();
      StdPelveBexStore ref1 = StdPelveBexStore.getInstance();
      UserPelveBexStore ref2 = UserPelveBexStore.getInstance();
      // The standard store gets the activity, the application context and this callback; the user
      // store gets only the application context.
      ref1.open(activity, appContext, true, this);
      ref2.open(appContext);
   }

   @Override
   public void onError() {}

   final EditCoordinateSystemActivity activity;
   
}
