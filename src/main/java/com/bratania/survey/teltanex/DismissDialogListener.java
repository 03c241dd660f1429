/*
 * Closes the dialog it is attached to. The activity passed to the constructor is not kept.
 */
package com.bratania.survey.teltanex;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
  DismissDialogListener(TeltanexLineLibraryActivity activity) {}

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
