/*
 * Runs queued items one after another on the main thread; each item is either a Runnable or an
 * Intent started through the main activity. start posts message 1, which takes and runs the next
 * item. After a Runnable finishes, or after the launched activity returns a result, message 2 is
 * posted, and it schedules message 1 again only while running is true. An empty queue, a missing
 * or destroyed main activity, or any exception stops the queue and discards the remaining items.
 */
package com.bratania.project;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import app.activity.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class LaunchQueue extends ActivityResultHandler {
	
	/**
	 * Exactly one of intent and task must be set, which enqueue enforces.
	 */
	public static class LaunchItem {
		public Intent intent;
		public int requestCode;
		public Runnable task;
	}
	
	// Message 1 launches the next queued item, message 2 schedules the next launch while running
	private final Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch ( msg.what ) {
			case 1 : {
				LaunchItem item = takeNext();
				if ( item == null ) {
					stop();
					break;
				}
				if ( item.task != null ) {
					try {
						item.task.run();
						handler.sendEmptyMessageDelayed(2, 20);
					}
					catch ( Exception e ) {						
						Log.e("SUIL", "SUIL stopped because of exception");	
						e.printStackTrace();
						stop();
					}
				}
				else {
					GeoBaseActivity activity = AppHelper.getMainActivity();
					if ( activity == null || AppHelper.isActivityDestroyed(activity) ) {
						Log.e("SUIL", "Activity not launcher - no launcher activity!");
						stop();
						break;
					}
					try {
						// The queue waits here until dispatchResult is called; if the activity
						// never returns a result, no later item is launched.
						activity.startTrackedActivity(item.intent, item.requestCode, new ActivityResultHandler() {
							@Override
							public void dispatchResult(int resultCode, Intent data) {
								super.dispatchResult(resultCode, data);
								// The launched activity returned, continue with the queue
								handler.sendEmptyMessageDelayed(2, 20);
							}
							
							@Override
							public void onAbort() {
							}

							@Override
							public void onOkResult(Intent data) {
							}

							@Override
							public void onCancelResult(Intent data) {
							}
						});
					}
					catch ( Exception e ) {						
						Log.e("SUIL", "SUIL stopped because of exception");	
						e.printStackTrace();
						stop();
					}
				}
				break;
			}
			case 2 : {
				// A stop between messages clears running, so the chain ends here.
				if ( !isRunning() ) break;
				handler.sendEmptyMessageDelayed(1, 20);
				break;
			}
			}
		}
	};
	
	private static LaunchQueue instance;
	private volatile boolean running = false;
	private final List<LaunchItem> queue;

	protected LaunchQueue() {
		queue = new ArrayList<LaunchItem>(4);
	}
	
	public synchronized static LaunchQueue getInstance() {
		if ( instance == null ) {
			instance = new LaunchQueue();
		}
		return instance;
	}
	
	public synchronized boolean isRunning() { return running; }
	
	public synchronized LaunchItem takeNext() {
		if ( queue.size() > 0 ) {
			return queue.remove(0);
		}
		return null;
	}
	
	/**
	 * Returns false and posts nothing when the queue is empty; calling again while running changes
	 * nothing.
	 */
	public synchronized boolean start() {
		if ( !running ) {
			running = queue.size() > 0;
			if ( running ) {		
				handler.sendEmptyMessageDelayed(1, 50);
			}
		}
		return running;
	}
	
	/**
	 * Clears pending items too, so a later start has nothing to run until new items are enqueued.
	 */
	public synchronized void stop() {		
		running = false;
		queue.clear();
	}
	
	public synchronized void enqueue(LaunchItem item) {
		if ( item.task == null && item.intent == null ) {
			throw new RuntimeException("LaunchItem has runnable and intent both null!");
		}
		if ( item.task != null && item.intent != null ) {
			throw new RuntimeException("LaunchItem has runnable and intent both not null!");
		}
		// A negative request code is replaced by the fixed code 65533.
		if ( item.requestCode < 0 ) {
			item.requestCode = 65533;
		}
		queue.add(item);
	}
}
