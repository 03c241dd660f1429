/*
 * Passes a command request's description to the session listener, only while the session runs; any
 * exception from the listener is discarded.
 */
package com.bratania.survey.gps;

import app.command.CommandRequest;

class StationResultNotifier implements Runnable {
	final GpsCommandRunner.Session owner;
	final CommandRequest item;

	StationResultNotifier(GpsCommandRunner.Session holder, CommandRequest item) {
		this.owner = holder;
		this.item = item;
	}

	@Override
	public void run() {
		try {
			if ((owner.listener != null) && (owner.running))
				owner.listener.onMessage(item.description);
		} catch (Exception ignored) { }
	}
}
