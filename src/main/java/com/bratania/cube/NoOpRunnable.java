/*
 * Runnable with an empty run(), used as a do-nothing callback.
 */
package com.bratania.cube;

class NoOpRunnable implements Runnable {
	final AppMainActivityBase activity;
	
	NoOpRunnable(AppMainActivityBase parent) {
		activity = parent;
	}
	
	@Override
	public void run() {
		// No-op
	}
}
