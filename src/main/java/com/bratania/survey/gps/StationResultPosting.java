/*
 * Passes a device message's description to the session listener while the session is running and a
 * listener is set, discarding any exception it throws.
 */
package com.bratania.survey.gps;

import gnss.receiver.DeviceMessage;

class StationResultPosting implements Runnable {
	final GpsCommandRunner.Session owner;
	final DeviceMessage station;

	StationResultPosting(GpsCommandRunner.Session holder, DeviceMessage item) {
		this.owner = holder;
		this.station = item;
	}

	@Override
	public void run() {
		try {
			if ((owner.listener != null) && (owner.running))
				owner.listener.onMessage(station.getDescription());
		} catch (Exception ignored) { }
	}
}
