/*
 * Ends a command session: tells the listener it finished while the activity still lives, then runs
 * the end callback with reply *end*.
 */
package com.bratania.survey.gps;

class ProgressEndNotifier implements Runnable {

	final GpsCommandRunner.Session owner;

	ProgressEndNotifier(GpsCommandRunner.Session holder) {
		this.owner = holder;
	}

	@Override
	public void run() {

		if ((owner.listener != null) && (!owner.activity.isDestroyed()))
			owner.listener.onFinished();

		try {
		    owner.endCallback.reply = "*end*";
			owner.endCallback.run();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
