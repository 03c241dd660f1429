package app.gnss.ubx;

/**
 * Reads the receiver's basic state: polls of its version (UBX MON-VER) and of the configuration of
 * the port (UBX CFG-PRT). With BasicOptions.enabled the sender waits for each reply (VersionResponse,
 * CfgPrtResponse), otherwise the polls go out without handshake.
 */
public class BasicConfigGroup extends ConfigGroup {

	public BasicConfigGroup(int groupId, PortId forPort, BasicOptions options) {
		super(groupId, forPort, options);
	}

	@Override
	protected void applyOptions(Object options) {
		boolean awaitReply = ((BasicOptions) options).enabled;
		this.addItem(new Poll(this.getGroupId(), 4, "Query device info", (byte) 0x0A, (byte) 0x04, new byte[0], awaitReply));
		this.addItem(new Poll(this.getGroupId(), 6, "Query port config", (byte) 0x06, (byte) 0x00,
				new byte[] { (byte) this.getPort().code() }, awaitReply));
	}

	/** One poll message */
	private static class Poll extends UbxCommand {
		private final boolean awaitReply;

		Poll(int groupId, int type, String description, byte msgClass, byte msgId, byte[] payload, boolean awaitReply) {
			super(groupId, type, description);
			this.awaitReply = awaitReply;
			message.msgClass = msgClass;
			message.msgId = msgId;
			message.setPayload(payload);
		}

		@Override
		public boolean expectsResponse() {
			return awaitReply;
		}
	}
}
