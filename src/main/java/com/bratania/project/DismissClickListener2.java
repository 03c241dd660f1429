/*
 * Dialog button listener that only dismisses the dialog that was clicked.
 */
package com.bratania.project;

import android.content.DialogInterface;

class DismissClickListener2 implements DialogInterface.OnClickListener {
	
	DismissClickListener2(ProjectManageActivity_v5 activity) {
		super();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
