package app.gnss.ubx;

/**
 * A response starting with 0x06 0x00, representing the port configuration
 * values
 */
public class CfgPrtResponse extends UbxResponse {

	/**
	 * Create a new response from a {@link UbxMessage}
	 * @param message
	 * @param forceCopy true to always copy any incoming messages instead of reusing
	 *                  them
	 */
	public CfgPrtResponse(UbxMessage message, boolean forceCopy) {
		// Only wraps the message; this class adds no fields of its own.
		super(message, forceCopy);
	}
}
