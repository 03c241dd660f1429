package app.gnss.ubx;

/**
 * What a configuration group (NmeaConfigGroup, PortsConfig) sets up on the receiver: each
 * xxxEnabled / xxxSet flag adds the items of one part, the other fields are their values.
 */
public class ConfigSettings {

	/** Put a forced wait first, so that the items are sent one after the other without handshake */
	public boolean forceWait;

	/** Set the dynamic platform model */
	public boolean dynModelSet;
	public DynamicModel dynModel = DynamicModel.Portable;

	/** Set the navigation rate (solutions per measurement) */
	public boolean navRateSet;
	public int navRate = 1;

	/** Configure the NMEA output and its sentences */
	public boolean nmeaEnabled;
	/** Switch every NMEA sentence off */
	public boolean nmeaSentencesOff;
	public boolean gga;
	public boolean gsv;
	public boolean gsa;
	public boolean rmc;
	public boolean gst;
	public boolean gll;
	public boolean zda;
	public boolean vtg;

	/** Configure the constellations */
	public boolean gnssEnabled;
	public boolean gps;
	public boolean glonass;
	public boolean galileo;
	public boolean beidou;
	public boolean qzss;

	/** UBX protocol output on the port */
	public boolean ubx;

	/** Configure the measurement rate; only with rateOverride is rate used (and raw output sent) */
	public boolean rateEnabled;
	public boolean rateOverride;
	public PulseRate rate = PulseRate.OneHz;

	/** Restore the receiver's default configuration first (PortsConfig) */
	public boolean resetDefaults;
	/** Write the value-set messages to flash too, not only to RAM (PortsConfig) */
	public boolean saveToFlash;

	/** Back to the state of a new object */
	/** Written by UbloxDriver for its rover setup; no config group sends them yet. */
	public boolean enableTimeMode;
	public boolean timeMode;
	public boolean enableStatic;
	public int retries;
	public int minElevation;
	public int maxElevation;
	public int dynamicMask;
	public int smoothing;

	public void reset() {
		forceWait = false;
		dynModelSet = false;
		dynModel = DynamicModel.Portable;
		navRateSet = false;
		navRate = 1;
		nmeaEnabled = false;
		nmeaSentencesOff = false;
		gga = gsv = gsa = rmc = gst = gll = zda = vtg = false;
		gnssEnabled = false;
		gps = glonass = galileo = beidou = qzss = false;
		ubx = false;
		rateEnabled = false;
		rateOverride = false;
		rate = PulseRate.OneHz;
		resetDefaults = false;
		saveToFlash = false;
		enableTimeMode = false;
		timeMode = false;
		enableStatic = false;
		retries = 0;
		minElevation = 0;
		maxElevation = 0;
		dynamicMask = 0;
		smoothing = 0;
	}
}
