package app.gnss.ubx;

/**
 * Creates the sequence of commands required for setting up the port for 
 * Legacy UBlox, using newstyle NMEA.
 */
public class LegacyConfigGroup extends ConfigGroup {

	public LegacyConfigGroup(int groupId, PortId forPort, ConfigOptions options) {
		super(groupId, forPort, options);
	}
	
	@Override
	protected void applyOptions(Object options) {
		
		int groupId = this.getGroupId();
		PortId forPort = this.getPort();
		// options must be a ConfigOptions; anything else throws ClassCastException.
		ConfigOptions localOptions = (ConfigOptions)options;
		
		if (localOptions.forceWait) {
			// ensure that everything happens one after the other without handshake
			this.addItem(new ForcedWait(groupId, 1));
		}
		
		// detect the currently set baud rate
		BaudDetect baudDetect = null;
		if (localOptions.detectBaud) {
			baudDetect = new BaudDetect(groupId);
			this.addItem(baudDetect);
		}
		
		// Order matters: the port config follows the baud detection item, and the reconnect marker
		// follows the port config.
		if (localOptions.legacyPorts) {
			
			LegacyPortConfig legacyPortConfig = new LegacyPortConfig(groupId, localOptions.legacyBaud);
			if (baudDetect != null) {
				// add as a listener which will verify the sent baud rate before sending
				// it
				baudDetect.addListener(legacyPortConfig);
			}
			
			this.addItem(legacyPortConfig);
			
			// Force the port reconnection with the new settings
			this.addItem(new FakeReconnect(groupId));
		}
		
		// Reset the message; Not sure whether this is always required
		this.addItem(new ResetMessage(groupId));
		
		if (localOptions.enableExtended) {
			ConfigSettings configSettings = new ConfigSettings();
			
			configSettings.rateEnabled = true;
			configSettings.rateOverride = false;
			configSettings.rate = PulseRate.OneHz;
			
			// The nested group then adds no second wait item at its start.
			configSettings.forceWait = false;
	
			configSettings.nmeaEnabled = true;
			configSettings.gga = true;
			configSettings.gsv = true;
			configSettings.gsa = true;
			configSettings.rmc = true;
			configSettings.gst = true;
			configSettings.gll = true;
			configSettings.zda = true;
			configSettings.vtg = true;
			
			// The NMEA group's items are appended after the reset item.
			this.addItems(new NmeaConfigGroup(groupId, forPort, configSettings));
		}
	}
}
