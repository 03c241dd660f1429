/*
 * Dialog button handler with an empty click action; the activity argument is ignored.
 */
package com.bratania.project;

import android.content.DialogInterface;

class ProjectCodeEmptyListener implements DialogInterface.OnClickListener {
	ProjectCodeEmptyListener(ProjectCodeActivity activity) {}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
