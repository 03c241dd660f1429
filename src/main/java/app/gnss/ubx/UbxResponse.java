package app.gnss.ubx;

/** 
 * Represents a possible response sent from a U-blox GNSS based on a command sent in an earlier time.
 */
public class UbxResponse {

	/** The {@link UbxMessage} instance used for parsing the respone */
	protected UbxMessage message;
	
	/**
	 * Create a new UBX response object from a received UBX message
	 * @param sourceMessage
	 * @param forceCopy true to always copy any incoming messages instead of reusing them
	 */
	public UbxResponse(UbxMessage sourceMessage, boolean forceCopy) {
		
		// With forceCopy the response holds its own copy, so later changes to the source don't
		// reach it. Otherwise both share one instance.
		if (forceCopy) {
			this.message = new UbxMessage(sourceMessage);
		} else {
			this.message = sourceMessage;
		}
	}
}
