/*
 * Handles the OK result of a file pick. It loads the file named in the RootPath extra into a new
 * list and appends that list's segments to the library activity. The loader is chosen by a
 * case-insensitive sl or dat suffix, and lines are appended only when the loader returns true.
 */
package com.bratania.survey.teltanex;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;

class LoadLibraryWithDistanceCallback extends ActivityResultHandler {
  final TeltanexLineLibraryActivity activity;
  final double distance;

  LoadLibraryWithDistanceCallback(TeltanexLineLibraryActivity activity, double distance) {
    this.activity = activity;
    this.distance = distance;
  }

  @Override
  public void onOkResult(Intent data) {
    if (data != null) {
      String filePath = data.getStringExtra("RootPath");
      if (filePath != null) {
        TeltanexPointList libList = new TeltanexPointListDefault();
        if (filePath.toLowerCase().endsWith("sl")) {
          libList.mileageOption = LineTeltanex.getInstance().mileageOption;
          libList.recalcMileage();
          if (libList.loadSlFile(filePath)) {
            TeltanexLineLibraryActivity.appendLines(activity, libList);
          }
        } else if (filePath.toLowerCase().endsWith("dat") && libList.loadDatFile(filePath, distance)) {
          TeltanexLineLibraryActivity.appendLines(activity, libList);
        }
      }
    }
  }
}
