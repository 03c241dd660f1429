package app.gnss.ubx;

/**
 * The command used to signal that we want to reconnect. This actually does not send
 * anything over the wire, but keeps its place in the sequence of configuration messages.
 */
public class FakeReconnect extends UbxCommand {

	/**
	 * Create a new descendant object
	 * @param groupId The group that created this object
	 */
	public FakeReconnect(int groupId) {
		super(groupId, 4, "Fake reconnect");
		
		this.cmdCode = 2;
	}

	@Override
	public int getCmdCode() {
		return super.getCmdCode();
	}

	/**
	 * Nothing is sent, so no reply is awaited; the item only keeps its slot in the sequence.
	 */
	@Override
	public boolean expectsResponse() {
		// We actually dont need a response, as the work is already done here
		return false;
	}

	@Override
	protected byte[] buildBytes() {
		// no actual message required, it's just a reconnect marker
		return null;
	}
}
