/*
 * Runs a Runnable on a background thread behind a LongOpDialog: onPreExecute shows the dialog and
 * sets the finished flag, which releases the worker loop. An exception from the runnable is caught
 * and its message kept, and DismissRunnable later closes the dialog and toasts that message.
 */
package com.bratania.base;

import android.os.AsyncTask;

import app.activity.AppHelper;

class LongOpTask extends AsyncTask {

	final GeoBaseActivity activity;
	final boolean cancelable;
	final String message;
	final Runnable runnable;
	/**
	 * 长时运行提醒对话框
	 */
	LongOpDialog dialogHelper = null;
	/**
	 * 对话框准备好后置为true，后台线程才开始运行
	 */
	volatile boolean finished = false;
	/**
	 * 错误信息
	 */
	volatile String errorMessage = "";

	LongOpTask(GeoBaseActivity activity, boolean cancelable, String message, Runnable runnable) {
		this.activity = activity;
		this.cancelable = cancelable;
		this.message = message;
		this.runnable = runnable;

	}

	@Override
	protected Object doInBackground(Object[] params) {
		// 等待对话框准备好
		long msStart = System.currentTimeMillis();
		// Polls every 100 ms; the flag is set in onPreExecute even when the activity is destroyed
		// and no dialog exists.
		while (!finished) {
			try {
				Thread.sleep(100);
			} catch (Exception ie) {
			}
		}
		// 启动
		publishProgress(new Integer[]{0});
		// 运行任务
		try {
			runnable.run();
		} catch (Exception ex) {
			ex.printStackTrace();
			// A null exception message leaves errorMessage null, so no toast is shown.
			errorMessage = ex.getMessage();
		}
		// 运行时间不足500毫秒时再等待500毫秒
		long msEnd = System.currentTimeMillis();
		long msDur = msEnd - msStart;
		if (msDur < 500)
			try {
				Thread.sleep(500);
			} catch (Exception ie) {
			}
		// 完成
		publishProgress(new Integer[]{100});
		return true;
	}

	@Override
	protected void onPostExecute(Object result) {
		Boolean bResult = (Boolean) result;
		if (!AppHelper.isActivityDestroyed(activity)) {
			// onPostExecute already runs on the UI thread, so runOnUiThread executes the dismissal
			// right away.
			activity.runOnUiThread(new DismissRunnable(this));
		}
		super.onPostExecute(bResult);
	}

	/**
	 * 任务开始前
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!AppHelper.isActivityDestroyed(activity)) {
			dialogHelper = new LongOpDialog(activity);
			dialogHelper.setCancelable(cancelable);
			dialogHelper.showDialog(message);
		}
		finished = true;
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		// Progress values are not passed to the dialog, so its text stays as first set.
		super.onProgressUpdate(values);
	}
}
