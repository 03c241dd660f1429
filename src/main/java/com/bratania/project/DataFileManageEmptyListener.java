/*
 * Dialog button handler whose click does nothing; the activity argument is ignored.
 */
package com.bratania.project;

import android.content.DialogInterface;

class DataFileManageEmptyListener implements DialogInterface.OnClickListener {
	DataFileManageEmptyListener(ProjectDataFileManageActivity_v5 activity) {}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
