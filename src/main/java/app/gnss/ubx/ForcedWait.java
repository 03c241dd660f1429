package app.gnss.ubx;

/**
 * A message used to give the module enough delay between commands
 */
public class ForcedWait extends UbxCommand {

	/**
	 * Create a new descendant object
	 * @param groupId The group that created this object
	 * @param duration The wait duration
	 */
	public ForcedWait(int groupId, int duration) {
		super(groupId, 2, "Forced wait");
		
		// The wait duration travels in cmdCode.
		this.cmdCode = duration;
	}

	@Override
	public int getCmdCode() {
		return super.getCmdCode();
	}

	/**
	 * No reply is awaited for this item.
	 */
	@Override
	public boolean expectsResponse() {
		// just sleep, don't expect anything
		return false;
	}

	@Override
	protected byte[] buildBytes() {
		// no actual message required, it's just a wait command
		return null;
	}
}
