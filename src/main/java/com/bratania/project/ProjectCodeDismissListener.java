/*
 * Dialog button handler that only dismisses the dialog and ignores its activity argument.
 */
package com.bratania.project;

import android.content.DialogInterface;

class ProjectCodeDismissListener implements DialogInterface.OnClickListener {
	ProjectCodeDismissListener(ProjectCodeActivity activity) {}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
