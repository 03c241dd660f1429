package com.bratania.setting.coordsystem;

import android.content.DialogInterface;

/** Click Cancel button of the Password dialog */
class CancelClickListener2 implements DialogInterface.OnClickListener
{
   CancelClickListener2(EditCoordinateSystemActivity activity) {}

   /**
    * Takes no action; the button press closes the password dialog by itself.
    */
   @Override
   public void onClick(DialogInterface dialog, int which) {}
}
