package app.gnss.ubx;

/**
 * A response starting with 0x0A 0x04, and containing information about the software
 * running on the target device.
 */
public class VersionResponse extends UbxResponse {
	
	/**
	 * Create a new response from a {@link UbxMessage}
	 * @param message
	 * @param forceCopy true to always copy any incoming messages instead of reusing them
	 */
	public VersionResponse(UbxMessage message, boolean forceCopy) {
		super(message, forceCopy);
	}
	
	/**
	 * Return an array containing flag/extension codes sent from the device
	 * @return an array, possibly empty if the device didn't transmit any of those values
	 */
	public String[] getExtensions() {
		
		// Layout: software string at bytes 0-29, hardware string at 30-39, then 30-byte extension
		// strings from byte 40. Example: a 100-byte payload gives (100 - 40) / 30 = 2 extensions.
		// A partial trailing block is ignored.
		int totalLength = message.payloadLength - 40;
		
		int count = (totalLength >= 0 ? totalLength / 30 : 0);
		String[] returned = null;
		
		if (count > 0) {
			// We have strings
			returned = new String[count];
			
			for (int i = 0; i < count; i++) {
				int index = i * 30 + 40;
				
				if ((index + 30) <= message.payloadLength) {
					returned[i] = message.readString(index, 30);
				} else {
					returned[i] = "";
				}
			}
			
		} else {
			// No strings
			returned = new String[0];
		}
		
		return returned;
	}

	/** Returns the hardware version number (a string) */
	public String getHwVersion() {
		return this.message.readString(30, 10);
	}

	/** Returns the software version number (being a string, not an int) */
	public String getSwVersion() {
		return this.message.readString(0, 30);
	}
}
