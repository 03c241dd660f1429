/*
 * Dialog click listener whose onClick ignores the dialog, the button and the stored activity.
 */
package com.bratania.cube;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
	final AppMainActivityBase activity;
	
	NoOpDialogClickListener(final AppMainActivityBase mainActivity) {
		activity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No-op
	}
}
