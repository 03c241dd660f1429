/*
 * Button listener that dismisses its dialog, ignoring any exception from dismiss, then runs its
 * Runnable if not null. DialogHelper uses it for Yes and OK buttons.
 */
package com.bratania.cube;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {
   final Runnable action;

   PositiveClickListener(Runnable action) {
      this.action = action;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      try {
         dialog.dismiss();
      } catch (Exception ignored) {
      }

      Runnable runnable = this.action;
      if (runnable != null) {
         runnable.run();
      }

   }
}
