/*
 * Base RequestHandler that keeps a request code and turns an activity result into calls to
 * overridable hooks: RESULT_OK goes to onOkResult and RESULT_CANCELED to onCancelResult.
 * Exceptions thrown by the hooks are printed, not rethrown.
 */
package com.bratania.base;

import android.app.Activity;
import android.content.Intent;

import app.activity.RequestHandler;
import app.activity.ResultCallback;

/**
 * 持有请求码的结果处理
 * 子类可重写onAbort，onOkResult，onCancelResult方法
 */
public abstract class ActivityResultHandler implements RequestHandler {
	/**
	 * intent请求码
	 */
	protected int requestCode = -1;

	@Override
	public int getRequestCode() {
		return requestCode;
	}

	@Override
	public void onRequest(ResultCallback callback, int requestCode) {
		try {
			// A request here only triggers the abort hook; the passed callback and request code
			// are not used.
			onAbort();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(ResultCallback callback, int requestCode, int resultCode, Intent result) {
		// The callback is told first, so it still hears of the result even if dispatching throws.
		callback.onResult(this);
		try {
			dispatchResult(resultCode, result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 处理返回结果
	 */
	public void dispatchResult(int resultCode, Intent data) {
		// Any other result code, such as a user-defined one, is ignored.
		switch (resultCode) {
		case Activity.RESULT_OK:
			onOkResult(data);
			break;
		case Activity.RESULT_CANCELED:
			onCancelResult(data);
			break;
		}
	}

	/**
	 * 设置请求码
	 */
	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	/**
	 * 用于强制终止，默认空实现
	 */
	public void onAbort() {
	}

	/**
	 * 子类据需重写，用于处理返回确认
	 *
	 * @param intent
	 */
	public void onOkResult(Intent intent) {
	}

	/**
	 * 子类据需重写，用于处理返回取消
	 *
	 * @param intent
	 */
	public void onCancelResult(Intent intent) {
	}

}
