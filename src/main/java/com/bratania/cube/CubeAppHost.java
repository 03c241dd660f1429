/*
 * Adapts AppEnvironment to this app. Setting and getting the storage path go through AppHelper,
 * the app name is the CubeApplication singleton's data directory, and the path manager is the
 * inherited one.
 */
package com.bratania.cube;

import app.activity.AppHelper;
import paths.AppEnvironment;
import paths.PathManager;

public class CubeAppHost extends AppEnvironment {
   @Override
   public void setStoragePath(String path) {
      AppHelper.copyDatabase(path);
   }

   @Override
   public String getStoragePath(boolean flag) {
      return AppHelper.getPdName(flag);
   }

   @Override
   public PathManager getPathManager() {
      return super.getPathManager();
   }

   @Override
   public String getAppName() {
      return CubeApplication.getInstance().getDataDirectory();
   }
}
