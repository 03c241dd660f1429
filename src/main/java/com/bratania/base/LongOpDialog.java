/*
 * Shows a modal progress dialog for work run on a background thread, with two entry paths: show
 * and showMessage start a ProgressTask on the shared thread pool that runs a TaskCallbacks and
 * shows percentages, while runWithDialog starts a LongOpTask that runs a plain Runnable. Each task
 * builds the dialog in onPreExecute on the UI thread, then releases its background loop through a
 * volatile flag. showDialog reads the cancelable and button settings, so setCancelable and
 * setButton must come before it; dialogs for a GeoBaseActivity are added to its openDialogs list
 * under a lock on that activity.
 */
package com.bratania.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.activity.AppHelper;
import app.activity.ExtendedTaskCallbacks;
import app.activity.TaskCallbacks;

import com.bratania.cube.v5.R;

import java.lang.ref.WeakReference;

/**
 * 长时间运行任务使用的进度对话框
 */
public final class LongOpDialog {
	/**
	 * 关联的activity
	 */
	private final WeakReference<Activity> activityRef;
	/**
	 * 默认的对话框
	 */
	private volatile Dialog dialog = null;
	/**
	 * 对话框是否可取消
	 */
	private boolean cancelable = true;
	/**
	 * 对话框是否显示按钮
	 */
	private boolean showButton = false;
	/**
	 * 按钮文字字符串的id
	 */
	private int buttonTextRes = R.string.button_cancel;

	/**
	 * 取消监听，用于对话框中取消按钮的操作
	 */
	private CancelListener cancelListener;
	/**
	 * 提示信息
	 */
	private String message = "";
	/**
	 * 是否显示百分比
	 */
	protected boolean showPercent;

	/**
	 * 构造
	 *
	 * @param activity 关联的activity
	 */
	public LongOpDialog(Activity activity) {
		// Held weakly so a pending dialog does not keep a finished activity in memory; each method
		// that needs the activity returns early once it is gone.
		this.activityRef = new WeakReference<>(activity);
	}

	/**
	 * 标准显示
	 *
	 * @param activity       关联的activity
	 * @param longOpMessage  显示信息的字符串id
	 * @param taskCallbacks  任务实现
	 * @param cancelable     是否可取消
	 */
	public static void show(Activity activity, int longOpMessage, TaskCallbacks taskCallbacks, boolean cancelable) {
		// Resolves the message resource and always asks for a percentage suffix.
		String message = activity.getString(longOpMessage);
		LongOpDialog.showMessage(activity, message, taskCallbacks, cancelable, true);
	}

	/**
	 * 显示
	 *
	 * @param activity       关联的activity
	 * @param message        显示信息
	 * @param taskCallbacks  任务实现
	 * @param cancelable     是否可取消
	 * @param showPercent    是否显示百分比
	 */
	public static void showMessage(Activity activity, String message, TaskCallbacks taskCallbacks, boolean cancelable, boolean showPercent) {
		// 在线程池中执行
		ProgressTask progresstask = new ProgressTask(activity, message, taskCallbacks, cancelable, showPercent,
				false, R.string.empty_string);
		// The shared pool lets several such tasks run at once instead of queuing on AsyncTask's
		// default serial executor; no button is shown, and the placeholder text id is later mapped
		// to the cancel label.
		progresstask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * 显示对话框，并运行任务，此处应在ui线程中调用
	 *
	 * @param activity       关联的activity
	 * @param longOpMessage  显示信息
	 * @param runnable       任务
	 * @param cancelable     是否可取消
	 */
	public static void runWithDialog(GeoBaseActivity activity, String longOpMessage, Runnable runnable, boolean cancelable) {
		if (!AppHelper.isActivityDestroyed(activity)) {
			try {
				// Has to start on the UI thread, since AsyncTask runs onPreExecute on the calling
				// thread; a failure to start is only printed and nothing runs.
				LongOpTask longOpTask = new LongOpTask(activity, cancelable, longOpMessage, runnable);
				longOpTask.execute(new Void[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 更新进度显示
	 */
	static void updateProgress(LongOpDialog longOpDialog, int percent) {
		// 没有对话框的情况不处理
		if (longOpDialog.dialog == null) {
			return;
		}
		// Rebuilds the text from the stored base message each time, so suffixes do not pile up:
		// base Saving with 40 gives Saving(40%).
		String message = longOpDialog.message;
		if (longOpDialog.showPercent) {
			message = message + "(" + percent + "%)";
		}
		TextView textView = (TextView) longOpDialog.dialog.findViewById(R.id.emptyView);
		textView.setText(message);
	}

	/**
	 * 关闭对话框
	 */
	public void dismiss() {
		// When the activity is gone or destroyed the field is left as is; otherwise it is cleared
		// even if dismissing threw, which makes later progress and message updates no-ops.
		final Activity activity = activityRef.get();
		if (activity == null) {
			return;
		}
		if (!AppHelper.isActivityDestroyed(activity)) {
			if (dialog != null) {
				try {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog = null;
			}
		}
	}

	/**
	 * 设置进度提示信息
	 */
	public void setMessage(String message0) {
		// 如果对话框未显示，不处理
		if (dialog == null) {
			return;
		}
		// Null and empty text both become the wait prompt from resources; if the activity is
		// already gone the text stays empty and is stored for updateProgress.
		String message = (message0 == null) ? "" : message0;
		if (message.isEmpty()) {
			final Activity activity = activityRef.get();
			if (activity != null) {
				message = activity.getString(R.string.longop_waitdlg_wait);
			}
		}
		this.message = message;
		TextView textView = (TextView) dialog.findViewById(R.id.emptyView);
		textView.setText(message);
	}

	/**
	 * 设置取消监听
	 */
	public void setCancelListener(CancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	/**
	 * 显示进度对话框，从上下文中获取信息
	 *
	 * @param messageId 信息id
	 */
	public void showMessageRes(int messageId) {
		final Activity activity = activityRef.get();
		if (activity != null) {
			showDialog(activity.getString(messageId));
		}
	}

	/**
	 * 显示进度对话框
	 *
	 * @param message 信息内容
	 */
	public void showDialog(final String message) {
		final Activity activity = activityRef.get();
		if (activity != null) {
			// Each call creates a new dialog and replaces the field, so a dialog shown earlier is
			// no longer reachable from this object.
			dialog = new Dialog(activity, R.style.new_circle_progress);
			// 界面
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View view;
			Button button = null;
			// The layout with a button is used only when setButton asked for it, and only that
			// layout's button gets wired.
			if (!showButton) {
				view = inflater.inflate(R.layout.layout_longopinprogress, null);
			} else {
				view = inflater.inflate(R.layout.layout_longopinprogress_withbtn, null);
				button = (Button) view.findViewById(R.id.button_cancel);
			}
			dialog.setContentView(view);

			// 是否可触碰外部取消
			dialog.setCanceledOnTouchOutside(cancelable);

			// 取消
			if (cancelable || showButton) {
				if (cancelable) {
					// Fires on the back key, outside taps and Dialog.cancel, and forwards to the
					// listener if one is set.
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (cancelListener != null) {
								cancelListener.onCancel2();
							}
						}
					});
				}
				if (button != null) {
					button.setText(buttonTextRes);
					button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// With no listener the button does nothing, which is the case for a
							// ProgressTask that is not cancelable.
							if (cancelListener != null) {
								cancelListener.onCancel2();
								dialog.cancel();
							}
						}
					});
				}

			} else {
				// 如果没有设定能够取消
				dialog.setCancelable(false);
			}

			// 显示
			if (dialog != null) {
				setMessage(message);
				dialog.show();
			}
		}

		// 加入列表
		if (activity instanceof GeoBaseActivity) {
			if (dialog != null) {
				GeoBaseActivity geoActivity = (GeoBaseActivity) activity;
				Dialog currentDialog = dialog;
				// Locks on the activity instance, so other code touching openDialogs has to use
				// the same lock.
				synchronized (geoActivity) {
					geoActivity.openDialogs.add(currentDialog);
				}
			}
		}
	}

	/**
	 * 设置是否可取消
	 *
	 * @param cancelable
	 */
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	/**
	 * 设置按钮
	 *
	 * @param showButton
	 * @param buttonTextRes
	 */
	public void setButton(boolean showButton, int buttonTextRes) {
		this.showButton = showButton;
		// The empty-string id is treated as no label given and replaced by the cancel text.
		if (buttonTextRes == R.string.empty_string) {
			buttonTextRes = R.string.button_cancel;
		}
		this.buttonTextRes = buttonTextRes;
	}

	/**
	 * 取消监听
	 */
	public interface CancelListener {
		/**
		 * 执行取消事件处理
		 */
		void onCancel2();
	}

	/**
	 * 进度运行
	 */
	public abstract static class ProgressCallback implements ExtendedTaskCallbacks {
		/**
		 * Set by ProgressTask.onPreExecute just before onStart; until then progress reports are
		 * dropped and isCancelled returns false.
		 */
		protected ProgressTask task;

		/** Before the task runs; nothing by default. */
		@Override
		public void onStart() {
		}

		/** After the task ran; nothing by default. */
		@Override
		public void onComplete() {
		}

		/** After the task was cancelled; nothing by default. */
		@Override
		public void onError() {
		}

		/**
		 * 任务是否已被取消
		 */
		public boolean isCancelled() {
			if (task != null) {
				return task.isCancelled();
			} else {
				return false;
			}
		}

		/**
		 * 报告开始任务
		 */
		public void reportStart() {
			if (task != null) {
				task.reportProgress(0);
			}
		}

		/**
		 * 报告进度百分比
		 */
		public void reportProgress(int percent) {
			if (task != null) {
				task.reportProgress(percent);
			}
		}
	}

	/**
	 * 在后台运行任务并显示进度对话框
	 */
	private static final class ProgressTask extends AsyncTask implements CancelListener {
		/**
		 * 关联的activity
		 */
		private final WeakReference<Activity> activityRef;
		private final String title;
		private final TaskCallbacks action;
		private LongOpDialog helper = null;
		// 对话框准备好后置为true，后台线程才开始运行
		private volatile boolean ready = false;
		private final boolean cancelable;
		private boolean percent = true;
		private final boolean showButton;
		private final int buttonTextRes;

		public ProgressTask(Activity activity, String title, TaskCallbacks action, boolean cancelable, boolean percent, boolean showButton, int buttonTextRes) {
			this.activityRef = new WeakReference<>(activity);
			this.title = title;
			this.action = action;
			this.cancelable = cancelable;
			this.percent = percent;
			this.showButton = showButton;
			this.buttonTextRes = buttonTextRes;
		}

		/**
		 * 报告当前进度
		 */
		public void reportProgress(Integer... values) {
			// Callable from the worker thread; AsyncTask hands the values to onProgressUpdate on
			// the UI thread, which uses only the first.
			publishProgress(values);
		}

		/**
		 * 执行背景方法
		 *
		 * @param params
		 *            被忽略
		 * @return 被忽略
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			// 等待对话框准备好
			long msStart = System.currentTimeMillis();
			// Polls every 200 ms until onPreExecute has built the dialog; interrupts are ignored.
			while (!ready) {
				try {
					Thread.sleep(200);
				} catch (Exception ie) {
				}
			}
			// 启动
			publishProgress(new Integer[]{0});
			// 运行任务
			action.run();
			// 运行时间不足500毫秒时再等待500毫秒
			long msEnd = System.currentTimeMillis();
			long msDur = msEnd - msStart;
			// The start time is taken before the wait, so the 500 ms check counts it too: a run
			// totalling 120 ms sleeps a further 500 ms, keeping the dialog on screen briefly.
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
		public void onCancel2() {
			// cancel(false) does not interrupt the worker; action.run continues, and when it ends
			// AsyncTask calls onCancelled instead of onPostExecute.
			this.cancel(false);
		}

		/**
		 * 任务取消回调
		 */
		@Override
		protected void onCancelled(Object result) {
			Boolean bResult = (Boolean) result;
			Activity activity = activityRef.get();
			if (helper != null && !AppHelper.isActivityDestroyed(activity)) {
				helper.dismiss();
			}
			// Callback errors are swallowed here and in onPostExecute so the superclass call still
			// runs.
			try {
				action.onError();
			} catch (Exception ex) {
			}
			super.onCancelled(bResult);
		}

		/**
		 * 任务完成回调
		 */
		@Override
		protected void onPostExecute(Object result) {
			Boolean bResult = (Boolean) result;
			Activity activity = activityRef.get();
			if (helper != null && !AppHelper.isActivityDestroyed(activity)) {
				helper.dismiss();
			}
			try {
				action.onComplete();
			} catch (Exception ex) {
			}
			super.onPostExecute(bResult);
		}

		/**
		 * 任务开始前
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Activity activity = activityRef.get();
			// The dialog is built only for a live activity, but ready is set either way so the
			// worker does not wait on a dialog that will not come.
			if (!AppHelper.isActivityDestroyed(activity)) {
				helper = new LongOpDialog(activity);
				helper.setCancelable(cancelable);
				helper.setButton(showButton, buttonTextRes);
				helper.showPercent = this.percent;
				helper.showDialog(title);
				if (cancelable) {
					// Only cancelable tasks listen, so for a non-cancelable task the button and
					// cancel events do not stop the work.
					helper.setCancelListener(this);
				}
			}
			ready = true;
			// 关联任务，以便回调报告进度
			if (action instanceof ProgressCallback) {
				((ProgressCallback) action).task = this;
			}
			// 前置任务
			action.onStart();
		}

		@Override
		protected void onProgressUpdate(Object[] values) {
			Integer[] values2 = (Integer[]) values;
			if (helper != null && values2 != null && values2.length > 0) {
				updateProgress(helper, values2[0]);
			}
		}
	}
}
