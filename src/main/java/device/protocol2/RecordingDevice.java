/*
 * Message device whose incoming bytes go first to the event listener and then to the shared
 * timestamp logger.
 */
package device.protocol2;

import app.instrument.InstrumentModel;
import app.store.ConnectionType;
import datalog.TimestampLogger;

public abstract class RecordingDevice extends MessageDevice {

	protected RecordingDevice(String logname) {
		super(logname);
	}

	public abstract ConnectionType getSettings();

	public abstract InstrumentModel getModel();

	public abstract boolean validate(String txt);

	public abstract boolean isConnected();

	/**
	 * Entry point for received data; it only forwards to dispatchBytes.
	 */
	public void receiveBytes(int count, byte[] b) {
		dispatchBytes(count, b);
	}

	protected void dispatchBytes(int len, byte[] b) {
		// notify user and also the logger (if present)
		try {
			if (eventListener != null)
				eventListener.onBytes(len, b);

			// dump records in an external recorder subsystem
			TimestampLogger l = TimestampLogger.getInstance();
			// Logging is skipped when no logger instance is returned.
			if (l != null) l.log(len, b);
		}
		catch (Exception e) {
			// Errors are printed and swallowed, so a throwing listener also stops the logger call.
			e.printStackTrace();
		}
	}
}
