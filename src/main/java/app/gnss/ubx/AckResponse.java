package app.gnss.ubx;

/** A response starting with 0x05 0x01 (ACK) or 0x05 0x00 (NAK) */
public class AckResponse extends UbxResponse {
	
	/**
	 * Create a new response from a {@link UbxMessage}
	 * @param message
	 * @param forceCopy true to always copy any incoming messages instead of reusing them
	 */
	public AckResponse(UbxMessage message, boolean forceCopy) {
		super(message, forceCopy);
	}

	/**
	 * Return {@code true} if the message is an ACK rather than a NAK
	 * @return
	 */
	public boolean isAck() {
		// ID 0x01 means ACK; any other ID, including the NAK ID 0x00, gives false.
		return (this.message.msgId == 0x01);
	}
}
