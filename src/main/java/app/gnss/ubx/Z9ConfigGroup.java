package app.gnss.ubx;

/**
 * Creates the sequence of commands required for setting up the ports of Z9 modules.
 */
public class Z9ConfigGroup extends ConfigGroup {

	/**
	 * @param options a {@link ConfigOptions} instance holding the flags to control the output
	 */
	public Z9ConfigGroup(int groupId, PortId forPort, ConfigOptions options) {
		super(groupId, forPort, options);
	}
	
	@Override
	protected void applyOptions(Object options) {
		
		int groupId = this.getGroupId();
		PortId forPort = this.getPort();
		ConfigOptions localOptions = (ConfigOptions)options;
		
		if (localOptions.forceWait) {
			// ensure that everything happens one after the other without handshake
			this.addItem(new ForcedWait(groupId, 1));
		}

		// One slot per real port: forPort first and enabled, the other four disabled.
		PortId[] ports = new PortId[5];
		boolean[] enables = new boolean[5];
		
		PortId invalidPort = PortId.Invalid;
		
		ports[0] = forPort;
		enables[0] = true;
		
		// every other port gets disabled
		for (int i = 1, j = 1; j < ports.length; j++) {
			// Rotates through the ids after forPort. Example: Serial1 (1) gives 2, 3, 4, 0, i.e.
			// Serial2, USB, SPI, I2C. For Invalid (-1) the ids are 0 to 3, so SPI is left out and
			// the Invalid slot adds no items.
			PortId port = PortId.fromId((forPort.code() + j) % 5);
			if (port != forPort) {
				ports[i] = port;
				enables[i] = false;
				i++;
			}
		}
		
		// Write to layer 1
		this.addItem(new Z9PortConfig(groupId, ports, enables, (byte)1));
		
		// Reset the message; Not sure whether this is always required
		this.addItem(new ResetMessage(groupId));
		
		if (localOptions.enableExtended) {
			ConfigSettings configSettings = new ConfigSettings();
			
			configSettings.rateEnabled = true;
			configSettings.rateOverride = false;
			configSettings.rate = PulseRate.OneHz;
			
			configSettings.forceWait = true;
			
			configSettings.gnssEnabled = true;
			configSettings.gps = true;
			configSettings.glonass = true;
			configSettings.galileo = true;
			configSettings.beidou = true;
			configSettings.qzss = true;
			configSettings.ubx = true;
	
			configSettings.nmeaEnabled = true;
			configSettings.gga = true;
			configSettings.gsv = true;
			configSettings.gsa = true;
			configSettings.rmc = true;
			configSettings.gst = true;
			configSettings.gll = true;
			configSettings.zda = true;
			configSettings.vtg = true;
			
			configSettings.dynModelSet = true;
			configSettings.dynModel = PortsConfig.DEFAULT_MODEL;
			
			this.addItems(new PortsConfig(groupId, forPort, configSettings));
		}
	}
}
