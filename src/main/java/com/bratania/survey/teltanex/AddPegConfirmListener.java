/*
 * When clicked, opens a second prompt showing the added-to-point-library message. Its OK button
 * saves the peg through SkipAddListener, which passes false to savePegPoint. Its Cancel button
 * finishes the activity without saving.
 */
package com.bratania.survey.teltanex;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bratania.cube.v5.R;

class AddPegConfirmListener implements DialogInterface.OnClickListener {
  final TeltanexLineAddPegActivity activity;

  AddPegConfirmListener(TeltanexLineAddPegActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    new AlertDialog.Builder(activity)
      .setIcon(R.drawable.menu_icon_3_pressed)
      .setTitle(R.string.dialog_prompt)
      .setMessage(R.string.dialog_message_added_to_point_library)
      .setPositiveButton(R.string.button_ok, new SkipAddListener(activity))
      .setNegativeButton(R.string.button_cancel, new FinishActivityListener(activity))
      .show();
  }
}
