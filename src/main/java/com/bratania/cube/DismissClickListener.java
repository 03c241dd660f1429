/*
 * A stateless button listener that only dismisses its dialog. The constructor is private, so the
 * shared INSTANCE is the only object.
 */
package com.bratania.cube;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
   public static final DismissClickListener INSTANCE = new DismissClickListener();

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }

   private DismissClickListener() {
   }
}
