/*
 * Abstract device contract: subclasses supply name, address and a status record.
 */
package ble;

import app.devices.DeviceInfo;

public abstract class Device2 {

	// public methods

	public abstract String getName();
	public abstract String getAddress();
	public abstract DeviceInfo getStatus();

}
// EOF
