package app.gnss.ubx;

import java.util.ArrayList;
import java.util.List;

/**
 * A class used to identify a standstall baud rate. It just serves as a container
 */
public class BaudDetect extends UbxCommand {
	
	private int detectedBaud = -1;
	private List<ConfigListener> listeners = null;

	/**
	 * Create a new descendant object
	 * @param groupId The group that created this object
	 */
	public BaudDetect(int groupId) {
		super(groupId, 3, "Detect baud rate");
		
		this.cmdCode = 99;
	}

	@Override
	public int getCmdCode() {
		return super.getCmdCode();
	}

	/**
	 * Add an object that is notified whenever the baud rate was detected
	 * @param listener
	 */
	public void addListener(ConfigListener listener) {
		
		// The list is created on first use; without listeners, setDetectedBaud only stores the
		// rate.
		if (this.listeners == null){
			this.listeners = new ArrayList<ConfigListener>(1);
		}
		
		this.listeners.add(listener);
	}
	
	/**
	 * Remember the detected baud rate
	 * @param baudRate
	 */
	public void setDetectedBaud(int baudRate) {
		// Listeners run synchronously, in the order added, each with the same rate.
		this.detectedBaud = baudRate;
		
		if (this.listeners != null) {
			for (ConfigListener listener : listeners) {
				listener.onBaudDetected(this.detectedBaud);
			}
		}
	}

	@Override
	protected byte[] buildBytes() {
		// no actual message required, it's just a container pointing to the
		// detected baud rate
		return null;
	}
}
