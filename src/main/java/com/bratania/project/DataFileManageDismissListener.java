/*
 * Dialog button handler that only closes the dialog; the activity argument is ignored.
 */
package com.bratania.project;

import android.content.DialogInterface;

class DataFileManageDismissListener implements DialogInterface.OnClickListener {
	DataFileManageDismissListener(ProjectDataFileManageActivity_v5 activity) {}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
