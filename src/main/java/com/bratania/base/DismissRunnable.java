/*
 * Closes the task's dialog while its activity is alive, then toasts any stored error message.
 */
package com.bratania.base;

import app.activity.AppHelper;

/**
 * 关闭窗口，并在出错时提示错误信息
 */
class DismissRunnable implements Runnable {
	final LongOpTask task;
	
	DismissRunnable(LongOpTask task ) {
		this.task = task;
	}
	
	@Override
	public void run() {
		if (!AppHelper.isActivityDestroyed(task.activity)) {
			task.dialogHelper.dismiss();
		}
		// Null and empty messages both skip the toast.
		if (task.errorMessage != null && !task.errorMessage.isEmpty()) {
			AppHelper.showToast(task.errorMessage);
		}
	}
}
