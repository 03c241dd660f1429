/*
 * Copies the start-mileage checkbox into mileageOption on the activity's lineList and calls
 * recalcMileage, which changes nothing when the box is unchecked. The activity is refreshed only
 * when the box is checked.
 */
package com.bratania.survey.teltanex;

import android.content.DialogInterface;

class MileageOptionListener implements DialogInterface.OnClickListener {
  final TeltanexLineLibraryActivity activity;

  MileageOptionListener(TeltanexLineLibraryActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    TeltanexPointList libList = activity.lineList;
    libList.mileageOption = activity.startMileCheckBox.isChecked();
    libList.recalcMileage();
    if (activity.startMileCheckBox.isChecked()) {
      activity.refresh();
    }
  }
}
