/*
 * Handles an OK activity result by reading the "RootPath" string extra from the returned intent
 * and passing it to the auth activity's static applyRootPath.
 */
package com.bratania.cube;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

class AuthResultReceiver extends ActivityResultHandler {
   final Bratania_CubeA_v4_AuthActivity activity;

   AuthResultReceiver(Bratania_CubeA_v4_AuthActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onOkResult(Intent intent) {
      if (intent != null) {
         String rootPath = intent.getStringExtra("RootPath");
         // A null intent, a missing extra and an empty string are all ignored, so applyRootPath
         // only gets a non-empty path.
         if (rootPath != null && !rootPath.isEmpty()) {
            Bratania_CubeA_v4_AuthActivity.applyRootPath(this.activity, rootPath);
         }
      }

   }
}
