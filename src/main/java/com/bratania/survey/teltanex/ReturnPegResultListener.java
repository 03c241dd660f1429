/*
 * Hands a peg back to the caller. On click it packs the name, coordinates and elevation captured
 * at construction into a result intent. It adds the activity's pegMileage as read at click time,
 * then finishes the activity.
 */
package com.bratania.survey.teltanex;

import android.content.DialogInterface;
import android.content.Intent;

class ReturnPegResultListener implements DialogInterface.OnClickListener {
  final TeltanexLineAddPegActivity activity;
  final String name;
  final double north;
  final double east;
  final double orthoElev;

  ReturnPegResultListener(TeltanexLineAddPegActivity activity, String name, double north, double east, double orthoElev) {
    this.activity = activity;
    this.name = name;
    this.north = north;
    this.east = east;
    this.orthoElev = orthoElev;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Intent intent = new Intent();
    intent.putExtra("str_point_name", name);
    intent.putExtra("point_mileage", activity.pegMileage);
    intent.putExtra("dbl_point_north", north);
    intent.putExtra("dbl_point_east", east);
    intent.putExtra("dbl_point_orthoelev", orthoElev);
    // Returns result code 11 rather than RESULT_OK, so the receiver has to match 11 to read these
    // extras.
    activity.setResult(11, intent);
    activity.finish();
  }
}
