/*
 * Closes the dialog on any button press; the activity passed to the constructor is not kept.
 */
package com.bratania.device.rtk_setting;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener{
	DismissDialogListener(UbloxRoverSetActivity activity){
	}
	
	public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
	}
};
