/*
 * Message device that passes bytes only to the event listener, with no logging step.
 */
package device.protocol2;

public abstract class RelayDevice extends MessageDevice {

	protected RelayDevice(String logname) {
		super(logname);
	}

	@Override
	public void setHandler(DataHandler2 hf) {
		handler = hf;
	}

	@Override
	public void setEventListener(DataListener ev) {
		eventListener = ev;
	}

	protected void dispatchBytes(int len, byte[] b) {
		// notify user
		try {
			if (eventListener != null)
				eventListener.onBytes(len, b);
		}
		catch (Exception e) {
			// A listener exception is printed and not rethrown.
			e.printStackTrace();
		}
	}
}
