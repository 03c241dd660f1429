package app.gnss.ubx;

/**
 * Creates a sequence of commands that will be sent to the device so it transmits
 * NMEA via the port we're listening to.
 */
public class NmeaConfigGroup extends ConfigGroup {

	public NmeaConfigGroup(int groupId, PortId forPort, ConfigSettings settings) {
		super(groupId, forPort, settings);
	}
	
	@Override
	protected void applyOptions(Object settings) {
		int groupId = this.getGroupId();
		// settings must be a ConfigSettings; anything else throws ClassCastException.
		ConfigSettings configSettings = (ConfigSettings) settings;
		
		if (configSettings.forceWait) {
			// ensure that everything happens one after the other without handshake
			this.addItem(new ForcedWait(groupId, 1));
		}
		
		// One item covers both settings. The unset one takes a default: the Portable model or nav
		// rate 5.
		if (configSettings.dynModelSet || configSettings.navRateSet) {
			
			// Apply the configuration item
			DynamicModel model = DynamicModel.Portable;
			if (configSettings.dynModelSet) model = configSettings.dynModel;
			
			int navRate = 5;
			if (configSettings.navRateSet) navRate = configSettings.navRate;
			
			this.addItem(new DynamicModelConfig(groupId, model, navRate));
		}
		
		// Use NMEA
		if (configSettings.nmeaEnabled) {
			
			// Configure the port for NMEA
			this.addItem(new NmeaPortConfig(groupId));
			
			// Each sentence is switched on or off; all are off when sentences are disabled
			this.addItem(new NmeaSentenceConfig(groupId, "GGA", configSettings.gga && !configSettings.nmeaSentencesOff));
			// All eight sentence items are always added, so turning sentences off still sends an
			// explicit off for each.
			this.addItem(new NmeaSentenceConfig(groupId, "GSV", configSettings.gsv && !configSettings.nmeaSentencesOff));
			this.addItem(new NmeaSentenceConfig(groupId, "GSA", configSettings.gsa && !configSettings.nmeaSentencesOff));
			this.addItem(new NmeaSentenceConfig(groupId, "RMC", configSettings.rmc && !configSettings.nmeaSentencesOff));
			
			this.addItem(new NmeaSentenceConfig(groupId, "GST", configSettings.gst && !configSettings.nmeaSentencesOff));
			this.addItem(new NmeaSentenceConfig(groupId, "GLL", configSettings.gll && !configSettings.nmeaSentencesOff));
			this.addItem(new NmeaSentenceConfig(groupId, "ZDA", configSettings.zda && !configSettings.nmeaSentencesOff));
			this.addItem(new NmeaSentenceConfig(groupId, "VTG", configSettings.vtg && !configSettings.nmeaSentencesOff));
		}
		
		if (configSettings.gnssEnabled) {
			
			GnssConfigMessage.GnssSystems systems = new GnssConfigMessage.GnssSystems();
			systems.gpsEnabled = configSettings.gps;
			systems.glonassEnabled = configSettings.glonass;
			systems.galileoEnabled = configSettings.galileo;
			systems.beidouEnabled = configSettings.beidou;
			systems.qzssEnabled = configSettings.qzss;
			
			this.addItem(new GnssConfigMessage(groupId, systems));
		}
		
		if (configSettings.rateEnabled) {
				
			// Default output: 1 Hz
			PulseRate oneHz = PulseRate.OneHz;
			
			// If no override is set, then ALWAYS revert back to a 1Hz rate
			// Override: Use rate to actually determine the required pulse rate
			int rate = (configSettings.rateOverride ? configSettings.rate.toHz() : oneHz.toHz());
			// Without override the rate is always 1 Hz, whatever settings.rate holds, and raw
			// output stays off. With override, ZeroHz also keeps raw off.
			boolean sendRaw = (configSettings.rateOverride && (configSettings.rate != PulseRate.ZeroHz));
			
			// These five items are always added in this fixed order whenever the rate is enabled.
			this.addItem(new RateMessage(groupId, rate));
			this.addItem(new LegacyRawSetupMessage(groupId, sendRaw));
			this.addItem(new LegacySetupMessage(groupId, sendRaw));
			this.addItem(new TimSetupMessage(groupId, sendRaw));
			
			this.addItem(new NavConfig(groupId, true));
		}
	}
}
