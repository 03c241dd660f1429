/*
 * Does nothing on click. The activity passed to the constructor is not kept.
 */
package com.bratania.survey.teltanex;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
  NoOpClickListener(TeltanexLineAddPegActivity activity) {}

  @Override
  public void onClick(DialogInterface dialog, int which) {}
}
