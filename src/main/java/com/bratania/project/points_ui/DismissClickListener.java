/*
 * A shared, stateless dialog button listener that only dismisses the dialog; use INSTANCE, since
 * the constructor is private.
 */
package com.bratania.project.points_ui;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

	public static final DismissClickListener INSTANCE = new DismissClickListener();
	
	private DismissClickListener() {}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
