package device.protocol2;

import app.io.DisconnectReason;

// callback implemented by the device user
// the callback methods uI shall know about the status change of the device
public abstract class DataHandler2 {

	/**
	 * Called from MessageDevice.notifyStatus, and only while this handler is set on the device.
	 */
	public abstract void onStatus(boolean status);

	public abstract void onRecord(DisconnectReason record);

}
