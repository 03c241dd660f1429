package ble;

import app.devices.DeviceDatabase;
import app.devices2.DeviceLoader;
import app.devices.DeviceInfo;

public abstract class BaseDevice extends Device2 {

   // public methods

	@Override
   public DeviceInfo getStatus() {
   	DeviceInfo deviceInfo = new DeviceInfo();

		// With the database closed, the new DeviceInfo is returned untouched; the name and address
		// fallback applies only when the database lookup fails.
		if( DeviceDatabase.getInstance().isOpen() ) {

			// fall back to a default description when the device is not stored
			if( DeviceLoader.loadDevice(
					DeviceDatabase.getInstance().getDatabase(),
					getAddress(),
					deviceInfo
			) == false ) {
				deviceInfo.address      = getAddress();
				deviceInfo.name         = getName();
				deviceInfo.workMode     = DeviceInfo.DeviceWorkMode.DEVICE_UNDEF;
				deviceInfo.serialNumber = "";
				deviceInfo.model        = "";
			}
		}

		return deviceInfo;
	}
	
}
// EOF
