/*
 * Closes the dialog it is attached to when its button is clicked; the activity passed in is not
 * kept.
 */
package com.bratania.setting.coordsystem;

import android.content.DialogInterface;

/** Dismiss the limit date dialog */
class DismissClickListener2 implements DialogInterface.OnClickListener
{
   DismissClickListener2(EditCoordinateSystemActivity activity) {}

   @Override
   public void onClick(DialogInterface dialog, int which) 
   {
      dialog.dismiss();
   }
}
