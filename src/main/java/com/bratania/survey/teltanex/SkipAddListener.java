/*
 * Saves the peg when clicked by calling savePegPoint with false, the counterpart of
 * ConfirmAddListener's true. AddPegConfirmListener's OK button uses it.
 */
package com.bratania.survey.teltanex;

import android.content.DialogInterface;

class SkipAddListener implements DialogInterface.OnClickListener {
  final TeltanexLineAddPegActivity activity;

  SkipAddListener(TeltanexLineAddPegActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    TeltanexLineAddPegActivity.savePegPoint(activity, false);
  }
}
