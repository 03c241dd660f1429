/*
 * Finishes the held add-peg activity when its dialog button is clicked, without setting a result
 * itself. AddPegConfirmListener uses it for Cancel.
 */
package com.bratania.survey.teltanex;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {
  final TeltanexLineAddPegActivity activity;

  FinishActivityListener(TeltanexLineAddPegActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.finish();
  }
}
