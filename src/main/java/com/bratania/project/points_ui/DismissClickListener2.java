/*
 * Stateless dialog button listener, shared through one instance, that just dismisses the dialog it
 * is attached to.
 */
package com.bratania.project.points_ui;

import android.content.DialogInterface;

public final class DismissClickListener2 implements DialogInterface.OnClickListener {
	public static final DismissClickListener2 INSTANCE = new DismissClickListener2();

	@Override
	public final void onClick(DialogInterface dialog, int which ) {
		dialog.dismiss();
	}

	private DismissClickListener2() {
		super();
	}
};
