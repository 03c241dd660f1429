/*
 * Handles a file pick the same way LoadLibraryWithDistanceCallback does, except that a dat file
 * starts its mileage at the activity's importMileage. That value is read when the result arrives,
 * not fixed at construction. Segments are appended only when the chosen loader returns true. Null
 * data, a missing RootPath extra or any other suffix does nothing.
 */
package com.bratania.survey.teltanex;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

class LoadSlLibraryCallback extends ActivityResultHandler {
  final TeltanexLineLibraryActivity activity;

  LoadSlLibraryCallback(TeltanexLineLibraryActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onOkResult(Intent data) {
    if (data != null) {
      String filePath = data.getStringExtra("RootPath");
      if (filePath != null) {
        TeltanexPointList libList = new TeltanexPointListDefault();
        if (filePath.toLowerCase().endsWith("sl")) {
          // Seeds the option from LineTeltanex; a MILEAGEOPTION row in the file overrides it.
          libList.mileageOption = LineTeltanex.getInstance().mileageOption;
          libList.recalcMileage();
          if (libList.loadSlFile(filePath)) {
            TeltanexLineLibraryActivity.appendLines(activity, libList);
          }
        } else if (filePath.toLowerCase().endsWith("dat") && libList.loadDatFile(filePath, activity.importMileage)) {
          TeltanexLineLibraryActivity.appendLines(activity, libList);
        }
      }
    }
  }
}
