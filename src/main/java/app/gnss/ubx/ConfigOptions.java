package app.gnss.ubx;

/**
 * Holding the options
 */
public class ConfigOptions {
	
	/** Add a forced wait at the start of the configuration */
	public boolean forceWait;
	
	/**
	 * Add a BaudDetect item before the legacy port configuration.
	 */
	public boolean detectBaud;
	/** Configure the legacy firmware ports */
	public boolean legacyPorts;
	/** Set that baud rate on legacy firmware */
	public int legacyBaud;
	
	/** Enable extended features, which ship a lot more commands */
	public boolean enableExtended;
}
