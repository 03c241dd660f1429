package app.gnss.ubx;

/**
 * Configuration of the ZED-F9P class receivers on one port (value-set messages written to the RAM
 * layer, NMEA sentences with CFG-MSG): the counterpart of NmeaConfigGroup for the receivers that
 * are set up through the serial port.
 */
public class PortsConfig extends ConfigGroup {

	/** The receiver's own default dynamic model (u-blox: Portable) */
	public static final DynamicModel DEFAULT_MODEL = DynamicModel.Portable;

	/** RAM layer of the value-set messages, and RAM + battery-backed RAM + flash */
	private static final byte LAYER_RAM = 1;
	private static final byte LAYER_ALL = 7;

	public PortsConfig(int groupId, PortId forPort, ConfigSettings settings) {
		super(groupId, forPort, settings);
	}

	@Override
	protected void applyOptions(Object options) {
		int groupId = this.getGroupId();
		PortId port = this.getPort();
		// options must be a ConfigSettings; anything else throws ClassCastException.
		ConfigSettings settings = (ConfigSettings) options;

		final byte layer = settings.saveToFlash ? LAYER_ALL : LAYER_RAM;

		if (settings.forceWait) {
			this.addItem(new ForcedWait(groupId, 1));
		}

		if (settings.resetDefaults) {
			// UBX CFG-CFG: clear and reload every section from the defaults
			this.addItem(new UbxCommand(groupId, 6, "Restore defaults") {
				{
					message.msgClass = (byte) 0x06;
					message.msgId = (byte) 0x09;
					message.setPayload(new byte[] {
							(byte) 0xFF, (byte) 0xFF, 0x00, 0x00, // clearMask
							0x00, 0x00, 0x00, 0x00,               // saveMask
							(byte) 0xFF, (byte) 0xFF, 0x00, 0x00  // loadMask
					});
				}
			});
		}

		if (settings.gnssEnabled) {
			SignalConfigMessage.SignalFlags signals = new SignalConfigMessage.SignalFlags();
			signals.gpsL1 = signals.gpsL2 = settings.gps;
			signals.glonassL1 = settings.glonass;
			signals.galileoE1 = signals.galileoE5b = settings.galileo;
			signals.beidouB1 = settings.beidou;
			this.addItem(new SignalConfigMessage(groupId, layer, signals));
		}

		if (settings.dynModelSet || settings.navRateSet) {
			this.addItem(new DynamicModelConfig(groupId, settings.dynModelSet ? settings.dynModel : DEFAULT_MODEL,
					settings.navRateSet ? settings.navRate : 1));
		}

		if (settings.nmeaEnabled) {
			boolean on = !settings.nmeaSentencesOff;
			this.addItem(new NmeaSentenceConfig(groupId, "GGA", settings.gga && on));
			this.addItem(new NmeaSentenceConfig(groupId, "GSV", settings.gsv && on));
			this.addItem(new NmeaSentenceConfig(groupId, "GSA", settings.gsa && on));
			this.addItem(new NmeaSentenceConfig(groupId, "RMC", settings.rmc && on));
			this.addItem(new NmeaSentenceConfig(groupId, "GST", settings.gst && on));
			this.addItem(new NmeaSentenceConfig(groupId, "GLL", settings.gll && on));
			this.addItem(new NmeaSentenceConfig(groupId, "ZDA", settings.zda && on));
			this.addItem(new NmeaSentenceConfig(groupId, "VTG", settings.vtg && on));
		}

		if (settings.rateEnabled) {
			// As in NmeaConfigGroup: without override the rate is 1 Hz and raw output stays off.
			int rate = settings.rateOverride ? settings.rate.toHz() : PulseRate.OneHz.toHz();
			boolean sendRaw = settings.rateOverride && settings.rate != PulseRate.ZeroHz;
			this.addItem(new RateMessage(groupId, rate));
			// RAWX and SFRBX once per solution on this port while raw output is on
			this.addItem(new RawxRateMessage(groupId, layer, port, sendRaw ? 1 : 0));
			this.addItem(new ProtocolConfigMessage(groupId, layer, port, sendRaw ? 1 : 0));
		}
	}
}
