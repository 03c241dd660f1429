package app.gnss.ubx;

/**
 * Controlled restart of the GNSS part (UBX CFG-RST, hot start) so that new port settings take
 * effect. The receiver sends no acknowledge for it.
 */
public class ResetMessage extends UbxCommand {

	public ResetMessage(int groupId) {
		super(groupId, 6, "Reset GNSS");
		message.msgClass = (byte) 0x06;
		message.msgId = (byte) 0x04;
		message.setPayload(new byte[] {
				0x00, 0x00, // navBbrMask: hot start
				0x02,       // resetMode: controlled software reset (GNSS only)
				0x00        // reserved
		});
	}

	@Override
	public boolean expectsResponse() {
		return false;
	}
}
