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
		ConfigSettings localSettings = (ConfigSettings) settings;
		
		if (localSettings.forceWait) {
			// ensure that everything happens one after the other without handshake
			this.addItem(new ForcedWait(groupId, 1));
		}
		
		// One item covers both settings. The unset one takes a default: the Portable model or nav
		// rate 5.
		if (localSettings.dynModelSet || localSettings.navRateSet) {
			
			// Apply the configuration item
			DynamicModel model = DynamicModel.Portable;
			if (localSettings.dynModelSet) model = localSettings.dynModel;
			
			int navRate = 5;
			if (localSettings.navRateSet) navRate = localSettings.navRate;
			
			this.addItem(new DynamicModelConfig(groupId, model, navRate));
		}
		
		// Use NMEA
		if (localSettings.nmeaEnabled) {
			
			// Configure the port for NMEA
			this.addItem(new NmeaPortConfig(groupId));
			
			// Each sentence is switched on or off; all are off when sentences are disabled
			this.addItem(new NmeaSentenceConfig(groupId, "GGA", localSettings.gga && !localSettings.nmeaSentencesOff));
			// All eight sentence items are always added, so turning sentences off still sends an
			// explicit off for each.
			this.addItem(new NmeaSentenceConfig(groupId, "GSV", localSettings.gsv && !localSettings.nmeaSentencesOff));
			this.addItem(new NmeaSentenceConfig(groupId, "GSA", localSettings.gsa && !localSettings.nmeaSentencesOff));
			this.addItem(new NmeaSentenceConfig(groupId, "RMC", localSettings.rmc && !localSettings.nmeaSentencesOff));
			
			this.addItem(new NmeaSentenceConfig(groupId, "GST", localSettings.gst && !localSettings.nmeaSentencesOff));
			this.addItem(new NmeaSentenceConfig(groupId, "GLL", localSettings.gll && !localSettings.nmeaSentencesOff));
			this.addItem(new NmeaSentenceConfig(groupId, "ZDA", localSettings.zda && !localSettings.nmeaSentencesOff));
			this.addItem(new NmeaSentenceConfig(groupId, "VTG", localSettings.vtg && !localSettings.nmeaSentencesOff));
		}
		
		if (localSettings.gnssEnabled) {
			
			GnssConfigMessage.GnssSystems systems = new GnssConfigMessage.GnssSystems();
			systems.gpsEnabled = localSettings.gps;
			systems.glonassEnabled = localSettings.glonass;
			systems.galileoEnabled = localSettings.galileo;
			systems.beidouEnabled = localSettings.beidou;
			systems.qzssEnabled = localSettings.qzss;
			
			this.addItem(new GnssConfigMessage(groupId, systems));
		}
		
		if (localSettings.rateEnabled) {
				
			// Default output: 1 Hz
			PulseRate hz1 = PulseRate.OneHz;
			
			// If no override is set, then ALWAYS revert back to a 1Hz rate
			// Override: Use rate to actually determine the required pulse rate
			int rate = (localSettings.rateOverride ? localSettings.rate.toHz() : hz1.toHz());
			// Without override the rate is always 1 Hz, whatever settings.rate holds, and raw
			// output stays off. With override, ZeroHz also keeps raw off.
			boolean sendRaw = (localSettings.rateOverride && (localSettings.rate != PulseRate.ZeroHz));
			
			// These five items are always added in this fixed order whenever the rate is enabled.
			this.addItem(new RateMessage(groupId, rate));
			this.addItem(new LegacyRawSetupMessage(groupId, sendRaw));
			this.addItem(new LegacySetupMessage(groupId, sendRaw));
			this.addItem(new TimSetupMessage(groupId, sendRaw));
			
			this.addItem(new NavConfig(groupId, true));
		}
	}
}
