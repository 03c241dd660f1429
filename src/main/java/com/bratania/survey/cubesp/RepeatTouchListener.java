/*
 * Turns a press on a view into repeated clicks. ACTION_DOWN clicks once at once, then the
 * main-thread handler clicks again after initialDelay ms and every repeatInterval ms after that.
 * The repeats stop on ACTION_UP or ACTION_CANCEL, or when the view turns disabled. pressedView is
 * the state shared between onTouch and the runnable.
 */
package com.bratania.survey.cubesp;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

public class RepeatTouchListener implements View.OnTouchListener {

	private final int initialDelay;
	private final int repeatInterval;
	private final View.OnClickListener clickListener;
	private View pressedView;
	
	
	//Started by onTouch on press; reposts itself while the view stays pressed and enabled
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable repeatRunnable = new Runnable() {
		@Override
		public void run() {
			if(pressedView.isEnabled()) {
				// Reposting before onClick makes each interval count from the start of a tick, not
				// from when the click handler returns.
				handler.postDelayed(this, repeatInterval);
				clickListener.onClick(pressedView); //we have to impersonate the view
			}
			else {
				//the button was disabled while being pressed down
				handler.removeCallbacks(repeatRunnable);
				// Clears pressedView so a later ACTION_UP finds null and does nothing more.
				pressedView.setPressed(false);
				pressedView = null;
			}
		}
	};

	
	/**
	 * Zero is allowed. With (400, 100), clicks land at 0, 400, 500 and 600 ms.
	 */
	public RepeatTouchListener(int initialDelay, int repeatInterval, View.OnClickListener clickListener) {
		if(initialDelay < 0 || repeatInterval < 0)
			throw new IllegalArgumentException("negative interval");
		
		this.initialDelay = initialDelay;
		this.repeatInterval = repeatInterval;
		this.clickListener = clickListener;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch(motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Removing any pending tick first stops a second DOWN from starting a second repeat
			// chain.
			handler.removeCallbacks(repeatRunnable);
			handler.postDelayed(repeatRunnable, initialDelay);
			pressedView = view;
			view.setPressed(true);
			
			clickListener.onClick(view);
			// Consuming DOWN makes the matching UP or CANCEL come back to this listener.
			return true;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(repeatRunnable);
			if(pressedView != null)
				pressedView.setPressed(false);
			pressedView = null;
			return true;
		}
		return false;
	}

}
