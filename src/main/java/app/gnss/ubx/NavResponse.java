package app.gnss.ubx;

/**
 * A response starting with 0x01 0x36
 */
public class NavResponse extends UbxResponse {
	
	/**
	 * Create a new response from a {@link UbxMessage}
	 * @param message
	 * @param forceCopy true to always copy any incoming messages instead of reusing them
	 */
	public NavResponse(UbxMessage message, boolean forceCopy) {
		super(message, forceCopy);
	}
	
	/**
	 * Return {@code true} if the payload byte at offset 5 is 0x01
	 */
	public boolean isFlagSet() {
		// Absolute read: the payload must hold at least 6 bytes, or get throws
		// IndexOutOfBoundsException.
		return (this.message.payload.get(5) == 0x01);
	}

	/**
	 * Handles the response when the rover logs it (UbloxReceiver.logRawMessage): reports whether
	 * its flag byte is set. Nothing else in the app reads this message.
	 */
	public boolean process() {
		return isFlagSet();
	}
}
