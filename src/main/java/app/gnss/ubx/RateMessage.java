package app.gnss.ubx;

/**
 * Measurement rate (UBX CFG-RATE): one measurement every 1000 / rate ms (1 Hz for a rate of 0
 * or less), one solution per measurement, aligned to GPS time.
 */
public class RateMessage extends UbxCommand {

	public RateMessage(int groupId, int rateHz) {
		super(groupId, 11, "Measurement rate");
		int periodMs = rateHz > 0 ? 1000 / rateHz : 1000;
		message.msgClass = (byte) 0x06;
		message.msgId = (byte) 0x08;
		message.setPayload(new byte[] {
				(byte) (periodMs & 0xff), (byte) ((periodMs >> 8) & 0xff), // measRate
				0x01, 0x00,                                                // navRate
				0x01, 0x00                                                 // timeRef: GPS
		});
	}
}
