package app.gnss.ubx;

/**
 * Poll of the navigation engine settings (UBX CFG-NAV5 without payload): the receiver answers
 * with the settings now in force, which closes a configuration sequence.
 */
public class NavConfig extends UbxCommand {

	private final boolean awaitReply;

	public NavConfig(int groupId, boolean awaitReply) {
		super(groupId, 10, "Navigation mode/poll");
		this.awaitReply = awaitReply;
		message.msgClass = (byte) 0x06;
		message.msgId = (byte) 0x24;
		message.setPayload(new byte[] { /* poll */ });
	}

	@Override
	public boolean expectsResponse() {
		return awaitReply;
	}
}
