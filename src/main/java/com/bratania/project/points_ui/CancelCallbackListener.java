/*
 * Dialog button listener that reports a cancel to a stored result handler, passing no intent data.
 */
package com.bratania.project.points_ui;

import android.content.DialogInterface;

import com.bratania.base.ActivityResultHandler;

class CancelCallbackListener implements
		DialogInterface.OnClickListener {
	final ActivityResultHandler callback;

	CancelCallbackListener(ActivityResultHandler callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// A null handler is allowed; the click then does nothing.
		if (callback != null)
			callback.onCancelResult(null);
	}
};
