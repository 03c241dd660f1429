/*
 * Saves the current peg when clicked by calling savePegPoint on the held activity with true.
 * SkipAddListener makes the same call with false.
 */
package com.bratania.survey.teltanex;

import android.content.DialogInterface;

class ConfirmAddListener implements DialogInterface.OnClickListener {
  final TeltanexLineAddPegActivity activity;

  ConfirmAddListener(TeltanexLineAddPegActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    TeltanexLineAddPegActivity.savePegPoint(activity, true);
  }
}
