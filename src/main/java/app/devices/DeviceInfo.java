package app.devices;

/**
 * What Devices.db holds about one paired device (DeviceLoader fills it from a Devices row),
 * with the status texts the device list shows.
 */
public class DeviceInfo {

	/** The receiver work mode a device config was stored with (DeviceConfigs.GET_DEVICECONFIG_WORKMODE). */
	public enum DeviceWorkMode {
		DEVICE_UNDEF("UNDEF"),
		DEVICE_STATIC("STATIC"),
		DEVICE_ROVER("ROVER"),
		DEVICE_BASE("BASE");

		private final String code;

		DeviceWorkMode(String code) {
			this.code = code;
		}

		/** The text stored in the database for this mode. */
		public String getCode() {
			return code;
		}

		/** The mode stored under the given code; DEVICE_UNDEF for null or an unknown code. */
		public static DeviceWorkMode fromString(String code) {
			if (code != null) {
				for (DeviceWorkMode mode : values()) {
					if (mode.code.equalsIgnoreCase(code.trim()))
						return mode;
				}
			}
			return DEVICE_UNDEF;
		}
	}

	public String id = "";
	/** The device's own name (GET_DEVICE_NAME) */
	public String name = "";
	/** The name the user gave its setup (SETUP_NAME), and the one offered for it */
	public String setupName = "";
	public String defaultName = "";
	/** MAC address (GET_DEVICE_MAC_ADDRESS) */
	public String address = "";
	/** Setup type (SETUP_TYPE) */
	public String type = "";
	public String jid = "";
	public String deleteSign = "";
	public String serialNumber = "";
	public String model = "";
	public DeviceWorkMode workMode = DeviceWorkMode.DEVICE_UNDEF;
	public String summary = "";
	public String detail = "";
}
