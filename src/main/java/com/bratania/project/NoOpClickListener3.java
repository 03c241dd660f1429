/*
 * Dialog button listener that takes no action on click; the activity argument is not stored.
 */
package com.bratania.project;

import android.content.DialogInterface;

class NoOpClickListener3 implements DialogInterface.OnClickListener {
	
	NoOpClickListener3(ProjectManageActivity_v5 activity) {
		super();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
