/*
 * Keeps the receiver settings in memory as an AntennaHeight, a Settings2 and an NtripSettings, and
 * saves them to an XML file nested under HEAD/GPSConfig. readConfig fills the three objects from a
 * parsed file one prefixed section at a time, and writeConfig writes the same fields back in
 * matching sections. The use-base-change flag is the exception: it lives in the DeviceManager
 * singleton and is passed to and from it. loadGpsConfig resets to defaults before reading, so a
 * missing or unreadable file leaves default settings. Setters that replace the settings or antenna
 * call saveDefaultConfig, and applyConfig keeps a one-level backup that restoreBackup copies back
 * and saves.
 */
package com.bratania.cube.config;

import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import app.activity.AppHelper;
import app.activity.License;
import app.config.PrefixedMap;
import app.gnss2.CentroidAccumulator;
import app.gnss2.DualSlot;
import app.gnss2.AntennaHeight;
import app.gnss2.CoordinateSettings;
import app.gnss2.ConnectionType;
import app.gnss2.CorrectionProtocol;
import app.gnss2.CorrectionProtocol2;
import app.gnss2.DataSourceType;
import app.gnss2.PrecisionMode;
import app.gnss2.RateOption;
import app.gnss2.Settings2;
import app.ntrip.CorsConnectMode;
import com.bratania.cube.ConvertPointFiles;
import com.bratania.project.ProjectManager;
import gnss.receiver.DeviceManager;
import unnamed.AntennaCodes;
import xml.HeaderParser;
import xml.XmlWriter;

import org.xmlpull.v1.XmlSerializer;

public class GpsConfigManager {
	/**
	 * Antenna height settings kept in the Antenna_Base section; setAntennaBase and resetToDefaults
	 * replace the whole object.
	 */
	private AntennaHeight antennaBase = new AntennaHeight();
	/**
	 * Most receiver settings. applyConfig, setConfig and resetToDefaults swap this reference, so
	 * an object a caller got from getConfig earlier may no longer be the live one.
	 */
	private Settings2 config = new Settings2();
	/**
	 * NTRIP settings kept in the DataLink/Bluetooth section; setBluetooth replaces the object
	 * without saving.
	 */
	private NtripSettings bluetooth = new NtripSettings();
	/**
	 * Copy of the settings taken before the last applyConfig; null means there is nothing to
	 * restore.
	 */
	private Settings2 backup = null;

	/**
	 * Returns a new manager that is separate from the one getInstance returns, so changes to it do
	 * not reach the shared instance.
	 */
	public static GpsConfigManager create() {
		return new GpsConfigManager();
	}

	// Singleton acquisition method
	static private GpsConfigManager instance;

	/**
	 * Creates the shared instance on first use; synchronized so two threads that call it first at
	 * the same time cannot each build one.
	 */
	public static synchronized GpsConfigManager getInstance() {
		if (GpsConfigManager.instance == null) {
			GpsConfigManager.instance = new GpsConfigManager();
		}
		return GpsConfigManager.instance;
	}

	/**
	 * Private, so instances come only from create or getInstance; the field initializers give
	 * every new manager default settings.
	 */
	private GpsConfigManager() {
	}

	/**
	 * Load saved configuration
	 */
	public boolean loadGpsConfig() {
		// Resetting first means a missing or unreadable file leaves defaults rather than whatever
		// was loaded before.
		this.resetToDefaults();

		// Trial builds read from the app config folder. Other builds get their path from
		// ConvertPointFiles, which is not the call saveDefaultConfig uses when it writes.
		String cfgFile = License.isTrial() ? ProjectManager.getInstance().getAppConfigPath() + "GPS.cfg" :
			ConvertPointFiles.buildProjectPath(new StringBuilder(), "GPS.cfg");
		if (this.readConfig(cfgFile)) {
			// autoStart is forced to match whether the data link mode is LBand_6, replacing the
			// UseLband value just read; writeConfig applies the same rule before it writes.
			config.config.autoStart = config.config.getMode() == DataSourceType.LBand_6;
			return true;
		}
		return false;
	}

	/**
	 * Reads a file in the layout writeConfig produces into this manager's objects. When the parse
	 * result is not 1 it returns false and changes nothing. Otherwise it assigns each field it
	 * covers, uses the literal defaults for absent keys, and returns true.
	 */
	public boolean readConfig(
		final String configFileName
	) {

		// Parse xml document
		HeaderParser headerParser = new HeaderParser();
		int parseResult = headerParser.parseFile(configFileName);

		// 1: file parsed successfully
		if (parseResult == 1) {
			PrefixedMap values = headerParser.getValues();

			// Each setPrefix sets the section that later lookups are relative to, so pdopthreshold
			// fills ephemeris.threshold under static but obs.threshold under base.
			values.setPrefix("head/gpsconfig");

			values.getString("ver");

			// Stored code 0 -> 1, 1 -> 2, otherwise 3
			int workingMode = values.getInt("workingmode", AntennaCodes.encodeWorkingMode(3));
			// Example: a stored 1 gives version 2. Only version 3 sends PointName and SampleRate
			// below into the time settings rather than the ephemeris ones.
			this.config.version = workingMode != 0 ? workingMode != 1 ? 3 : 2 : 1;

			values.setPrefix("head/gpsconfig/antenna_base");

			this.antennaBase.setMeasureType(AntennaCodes.decodeMeasureType(
				values.getInt("type", AntennaCodes.encodeMeasureType(1))
			));
			this.antennaBase.setDefaultHeight(values.getDouble("measureheight", 1.8));
			this.antennaBase.setMeasureType(AntennaCodes.decodeMeasureType(
				values.getInt("measuremode", AntennaCodes.encodeMeasureType(1))
			));

			values.getDouble("antennaheight", 0.0);

			values.setPrefix("head/gpsconfig/static");

			values.getDouble("antenna_antennaheight", 0.0);
			this.config.ephemeris.errorModel.setSigma(values.getDouble("antenna_measureheight", 0.0));
			this.config.ephemeris.errorModel.setMode(AntennaCodes.decodeMeasureMode(
				values.getInt("antenna_measuremode", AntennaCodes.encodeMeasureMode(5))
			));

			// CutAngle is kept in ephemeris.updateRate, and writeConfig writes that field back, so
			// a change to either side must be matched on the other.
			this.config.ephemeris.updateRate = values.getInt("cutangle", 0);
			this.config.ephemeris.threshold = values.getDouble("pdopthreshold", 3.5);

			// This branch must match the version test in writeConfig, or PointName and SampleRate
			// would be read into a different settings group than the one they were written from.
			if (this.config.version == 3) {
				this.config.time.apiKey = values.getString("pointname");
				this.config.time.intervalMs = values.getInt("samplerate", 1000);
			} else {
				this.config.ephemeris.deviceCode = values.getString("pointname");
				this.config.ephemeris.timeoutMs = values.getInt("samplerate", 1000);
			}
			this.config.ephemeris.enabled = values.getBoolean("autorecord", false);
			this.config.ephemeris.statusText = values.getString("status");
			this.config.ephemeris.index = values.getInt("model", 0);

			values.setPrefix("head/gpsconfig/option");

			this.config.time.retries = values.getInt("elevationmask", 5);
			// Codes are turned into enum values with fromCode; the defaults are the codes of NONE
			// and Normal, so an absent key gives those values.
			this.config.time.protocol = CorrectionProtocol2.fromCode(
				values.getInt("differentialtype", CorrectionProtocol2.NONE.getCode()));
			this.config.time.useProxy = values.getBoolean("recordraw", false);
			this.config.time.precision =
				PrecisionMode.fromCode(values.getInt("rtkqualitylevel", PrecisionMode.Normal.getCode()));
			this.config.time.status = values.getString("status");

			values.setPrefix("head/gpsconfig/satellitesystem");

			this.config.algorithm.gps = values.getBoolean("usegps", true);
			this.config.algorithm.glonass = values.getBoolean("useglonass", true);
			this.config.algorithm.beidou = values.getBoolean("usebeidou", true);
			this.config.algorithm.galileo = values.getBoolean("usegalileo", false);
			this.config.algorithm.navic = values.getBoolean("usenavicirnss", false);
			// QZSS is on if either the useqzss or the useqszz key is true; writeConfig writes only
			// UseQZSS.
			this.config.algorithm.qzss = values.getBoolean("useqzss", false) || values.getBoolean("useqszz", false);
			this.config.algorithm.sbas = values.getBoolean("usesbas", false);

			this.config.config.autoStart = values.getBoolean("uselband", false);
			this.config.config.logEnabled = values.getBoolean("usefixedlife", false);

			values.setPrefix("head/gpsconfig/base");

			// A stored 1 maps to solution 2 and any other stored value to 1, so a stored 0 gives
			// 1. writeConfig converts back with encodeStartupType.
			this.config.obs.solution =
				values.getInt("startuptype", AntennaCodes.encodeStartupType(1)) != 1 ? 1 : 2;
			this.config.obs.threshold = values.getDouble(
				"pdopthreshold", 3.5);
			this.config.obs.maxAngle =
				values.getInt("delaystartup", 60);
			this.config.obs.enabled = values.getBoolean("autostartup", true);
			this.config.obs.settings.setLatitude(values.getDouble("blhcor_lat", 0.0));
			this.config.obs.settings.setLongitude(values.getDouble("blhcor_lon", 0.0));
			this.config.obs.settings.setAltitude(values.getDouble("blhcor_hgt", 0.0));

			this.config.obs.code = values.getString("basesiteid");

			int modeCode = values.getInt(
				"basecoordsmode",
				CoordinateSettings.CoordinateType.LLH.getCode()
			);

			this.config.obs.coordType = CoordinateSettings.CoordinateType.fromCode(modeCode);

			values.setPrefix("head/gpsconfig/datalink");

			// loadGpsConfig and writeConfig both derive autoStart from the mode read here.
			this.config.config.setMode(DataSourceType.fromCode(
				values.getInt("type", DataSourceType.None_0.getCode())
			));
			this.config.config.logEnabled = values.getBoolean("usefixedlife", false);

			values.setPrefix("head/gpsconfig/datalink/external");

			this.config.config.serial.port = values.getInt("port", 0);
			this.config.config.serial.baudRate = values.getInt("baud", 115200);

			values.setPrefix("head/gpsconfig/datalink/longlink");

			this.config.config.name = values.getString("blueaddress");
			this.config.config.comment = values.getString("bluetoothpin");

			values.setPrefix("head/gpsconfig/datalink/network");

			this.config.config.ntrip.type = CorrectionProtocol.fromValue(
				values.getInt("connectionmode", CorrectionProtocol.NTRIP_3.getValue()));
			// The network link keeps its values in generic holders. The casts to
			// CentroidAccumulator and DualSlot below throw ClassCastException if Settings2 holds
			// another type there, and writeConfig uses the same casts.
			this.config.config.ntrip.userInfo.first = values.getString("apn_name");
			this.config.config.ntrip.userInfo.second = values.getString("apn_user");
			this.config.config.ntrip.userInfo.third = values.getString("apn_password");
			((CentroidAccumulator) this.config.config.ntrip.clientInfo.second).sum = values.getString("ntrip_host_ip");
			((CentroidAccumulator) this.config.config.ntrip.clientInfo.second).count = values.getInt("ntrip_host_port", 2101);
			this.config.config.ntrip.clientInfo.first = values.getString("ntrip_mountpoint");
			((DualSlot) this.config.config.ntrip.clientInfo.third).first = values.getString("ntrip_user");
			((DualSlot) this.config.config.ntrip.clientInfo.third).second = values.getString("ntrip_password");
			this.config.config.ntrip.auth.data = values.getString("gsm_basenumber");
			// uploadggainterval and autoconnect are stored in retryCount and useTls; writeConfig
			// writes those fields back under UploadGGAInterval and AutoConnect, so both methods
			// must keep the same pairing.
			this.config.config.ntrip.retryCount = values.getInt("uploadggainterval", 5);
			this.config.config.ntrip.useTls = values.getBoolean("autoconnect", true);
			this.config.config.ntrip.autoReconnect = values.getBoolean("networkrelay", false);

			// This flag goes to the DeviceManager singleton, not to this manager, so reading a
			// file changes the device manager directly. writeConfig reads the flag back from
			// there.
			DeviceManager.getInstance().setUseBaseChange(values.getBoolean("usebasechange", true));

			values.setPrefix("head/gpsconfig/datalink/uhf");

			this.config.config.rtcm.retryCount = values.getInt("channelnumber", 1);

			// PowerMode is matched case-insensitively against a fixed set of labels, and any other
			// text, such as low, leaves RateOption.Low. writeConfig stores priority.getLabel(), so
			// the labels and these cases must agree.
			String powerMode = values.getString("powermode");
			RateOption option = RateOption.Low;
			switch (powerMode.toLowerCase()) {
				case "high": option = RateOption.High; break;
				case "100": option = RateOption.Hemisphere_100; break;
				case "200": option = RateOption.Hemisphere_200; break;
				case "500": option = RateOption.Hemisphere_500; break;
				case "1000": option = RateOption.Hemisphere_1000; break;
			}
			this.config.config.rtcm.priority = option;

			this.config.config.rtcm.label = values.getString("name");
			this.config.config.rtcm.channel = values.getInt("protocol", 0);
			this.config.config.rtcm.threshold = values.getDouble("spacing", 25.0);
			// Eight channel slots whose defaults run from 441.000 to 448.000 in steps of 1. The
			// Settings2 array needs at least eight entries, or these stores throw
			// ArrayIndexOutOfBoundsException.
			this.config.config.rtcm.frequencies[0] = values.getDouble(
				"frequencyofchannel_0", 441.000);
			this.config.config.rtcm.frequencies[1] = values.getDouble(
				"frequencyofchannel_1", 442.000);
			this.config.config.rtcm.frequencies[2] = values.getDouble(
				"frequencyofchannel_2", 443.000);
			this.config.config.rtcm.frequencies[3] = values.getDouble(
				"frequencyofchannel_3", 444.000);
			this.config.config.rtcm.frequencies[4] = values.getDouble(
				"frequencyofchannel_4", 445.000);
			this.config.config.rtcm.frequencies[5] = values.getDouble(
				"frequencyofchannel_5", 446.000);
			this.config.config.rtcm.frequencies[6] = values.getDouble(
				"frequencyofchannel_6", 447.000);
			this.config.config.rtcm.frequencies[7] = values.getDouble(
				"frequencyofchannel_7", 448.000);

			values.setPrefix("head/gpsconfig/datalink/extendsource");

			this.config.config.solution.quality = ConnectionType.fromCode(
				values.getInt("type", ConnectionType.None_0.getCode()));
			// Stored code 0 -> 1, otherwise 2
			this.config.config.solution.options.level =
				values.getInt("communicatepar_type", AntennaCodes.encodeCommunicateType(1)) != 0 ? 2 : 1;

            this.config.config.solution.options.extra.port = values.getInt(
                    "communicatepar_serialport_port", 0);
            this.config.config.solution.options.extra.baudRate = values.getInt(
                    "communicatepar_serialport_baud", 115200);
            this.config.config.solution.options.info.label = values.getString(
                    "communicatepar_bluetooth_name");
            this.config.config.solution.options.info.index = values.getInt(
                    "communicatepar_bluetooth_port", 9000);
			((CentroidAccumulator) this.config.config.solution.pair.second).sum = values.getString(
					"ntrippar_tcppar_ip");
			((CentroidAccumulator) this.config.config.solution.pair.second).count = values.getInt(
					"ntrippar_tcppar_port", 6060);
            ((DualSlot) this.config.config.solution.pair.third).first = values.getString(
                    "ntrippar_accountpar_user");
            ((DualSlot) this.config.config.solution.pair.third).second = values.getString(
                    "ntrippar_accountpar_password");
            this.config.config.solution.pair.first = values.getString(
                    "ntrippar_mountpoint");
            this.config.config.solution.store.label = values.getString("udppar_ip");
            this.config.config.solution.store.total =
                    values.getInt("udppar_remoteport", 0);
            this.config.config.solution.store.valid =
                    values.getInt("udppar_localport", 0);

            values.setPrefix("head/gpsconfig/datalink/bluetooth");

            // The NtripSettings object is filled through its setters. writeConfig nests the
            // Bluetooth element inside DataLink to match this prefix.
            this.bluetooth.setAutoConnect(values.getBoolean("ntrip_autoconnect", true));
			this.bluetooth.setConnectMode(CorsConnectMode.fromCode(
					values.getInt("ntrip_mode", CorsConnectMode.CORS_CONNECT_MODE_NTRIP.getCode())));
			this.bluetooth.setIp(values.getString("ntrip_ip"));
			this.bluetooth.setPort(values.getInt("ntrip_port", 2101));
			this.bluetooth.setMountpoint(values.getString("ntrip_mountpoint"));
			this.bluetooth.setUsername(values.getString("ntrip_user"));
			this.bluetooth.setPassword(values.getString("ntrip_password"));

            values.setPrefix("head/gpsconfig/datalink/sbas");

            // getString is given an explicit default here, so absent PRNs become 129 and 137.
            this.config.output.autoTracking = values.getBoolean("sbas_autotracking", true);
            this.config.output.sat1Prn = values.getString("sbas_sat1prn", "129");
            this.config.output.sat2Prn = values.getString("sbas_sat2prn", "137");

            values.setPrefix("head/gpsconfig/nmea");

            this.config.rtk.gga = values.getInt("gga", 1000);
            this.config.rtk.zda = values.getInt("zda", 1000);
            this.config.rtk.gsa = values.getInt("gsa", 1000);
            this.config.rtk.gsv = values.getInt("gsv", 1000);
            this.config.rtk.gst = values.getInt("gst", 1000);
            this.config.rtk.vtg = values.getInt("vtg", 5000);
            this.config.rtk.rmc = values.getInt("rmc", 0);
            this.config.rtk.gll = values.getInt("gll", 0);

            values.setPrefix("head/gpsconfig/softrtk");

            this.config.time.autoReconnect = values.getBoolean("internalrtkengine", false);
		}
		else
			return false;

		return true;
	}

	/**
	 * Trial builds save to the app config folder and other builds to the project config path. A
	 * device model for which isSokkiaGcx3 is true gets SokkiaGPS.cfg instead of GPS.cfg, while
	 * loadGpsConfig reads only GPS.cfg.
	 */
	public boolean saveDefaultConfig() {
		ProjectManager pm = ProjectManager.getInstance();
		String cfgFile = (License.isTrial() ? pm.getAppConfigPath() : pm.getConfigPath()) +
				(GpsConfig.getInstance().getDeviceModel().isSokkiaGcx3() ? "SokkiaGPS.cfg" : "GPS.cfg");
		return writeConfig(cfgFile);
	}

	/**
	 * Writes the three settings objects as XML to the given path, replacing any existing file.
	 * Element order and nesting follow the prefixes readConfig uses, so a section moved here must
	 * move there too. Returns false after an IOException; other exceptions propagate.
	 */
	public boolean writeConfig(
		final String configFileName
	) {
		// The old file is deleted before the new one is written, so an error after this point
		// leaves an empty or partial file in its place.
		File cfgFile = new File(configFileName);
		if (cfgFile.exists())
			cfgFile.delete();

		FileWriter fileWriter = null;
		try {
			// Parent folders are created first because createNewFile and FileWriter fail when the
			// folder does not exist.
			File path = cfgFile.getParentFile();
			if (path != null && !path.exists())
				path.mkdirs();

			cfgFile.createNewFile();

			// XmlWriter wraps the Android serializer; setOutput must be called on the serializer
			// before the header is written.
			XmlSerializer serializer = Xml.newSerializer();
			XmlWriter writer = new XmlWriter(serializer);

			fileWriter = new FileWriter(cfgFile);
			serializer.setOutput(fileWriter);

			writer.writeHeader("UTF-8");

			writer.writeStart("HEAD");
			writer.writeStart("GPSConfig");
			writer.writeElement("Ver", "1.0.0");

			writer.writeStart("Antenna_Base");

			writer.writeElement("Type",
					String.valueOf(AntennaCodes.encodeMeasureType(this.antennaBase.getMeasureType())));
			writer.writeElement("MeasureHeight", String.valueOf(this.antennaBase.getDefaultHeight()));
			writer.writeElement("MeasureMode",
					String.valueOf(AntennaCodes.encodeMeasureType(this.antennaBase.getMeasureType())));
			writer.writeElement("AntennaHeight", String.valueOf(this.antennaBase.getPhaseCenter()));

			writer.writeEnd("Antenna_Base");

			// WorkingMode sits directly under GPSConfig, after Antenna_Base, which matches the
			// head/gpsconfig prefix readConfig uses for it.
			writer.writeElement("WorkingMode", "" + AntennaCodes.encodeWorkingMode(this.config.version));

			writer.writeStart("Static");

			writer.writeElement("Antenna_AntennaHeight",
					String.valueOf(this.config.ephemeris.errorModel.computeError()));
			writer.writeElement("Antenna_MeasureHeight",
					String.valueOf(this.config.ephemeris.errorModel.getSigma()));
			writer.writeElement("Antenna_MeasureMode", String.valueOf(
					AntennaCodes.encodeMeasureMode(this.config.ephemeris.errorModel.getMode())));
			writer.writeElement("Type", "" + AntennaCodes.encodeMeasureMode(this.config.ephemeris.errorModel.getMode()));

			writer.writeElement("CutAngle", String.valueOf(this.config.ephemeris.updateRate));
			writer.writeElement("PDOPThreshold", String.valueOf(this.config.ephemeris.threshold));

			if (this.config.version == 3) {
				writer.writeElement("PointName", this.config.time.apiKey);
				writer.writeElement("SampleRate", "" + this.config.time.intervalMs);
			} else {
				writer.writeElement("PointName", this.config.ephemeris.deviceCode);
				writer.writeElement("SampleRate", "" + this.config.ephemeris.timeoutMs);
			}
			// Most sections write booleans as 1 or 0, but the Network section writes true or
			// false; readConfig reads both kinds with getBoolean.
			writer.writeElement("AutoRecord", this.config.ephemeris.enabled ? "1" : "0");
			writer.writeElement("Status", this.config.ephemeris.statusText);
			writer.writeElement("Model", "" + this.config.ephemeris.index);
			writer.writeEnd("Static"); // Antenna antennaHeight measureHeight measureMode type cutabgle pdopThreshold pointName sampleRate autoRecord Status Model

			writer.writeStart("Option");

			writer.writeElement("ElevationMask", String.valueOf(this.config.time.retries));
			writer.writeElement("DifferentialType", "" + this.config.time.protocol.getCode());
			writer.writeElement("RecordRaw", this.config.time.useProxy ? "1" : "0");
			writer.writeElement("RtkQualityLevel", "" + this.config.time.precision.getCode());
			writer.writeElement("Status", this.config.time.status);

			writer.writeEnd("Option");

			writer.writeStart("SatelliteSystem");

			writer.writeElement("UseGPS", this.config.algorithm.gps ? "1" : "0");
			writer.writeElement("UseGlonass", this.config.algorithm.glonass ? "1" : "0");
			writer.writeElement("UseBeiDou", this.config.algorithm.beidou ? "1" : "0");
			writer.writeElement("UseGalileo", this.config.algorithm.galileo ? "1" : "0");
			writer.writeElement("UseNAVICIRNSS", this.config.algorithm.navic ? "1" : "0");
			writer.writeElement("UseQZSS", this.config.algorithm.qzss ? "1" : "0");
			writer.writeElement("UseSBAS", this.config.algorithm.sbas ? "1" : "0");

			// Special case
			this.config.config.autoStart = this.config.config.getMode() ==
				DataSourceType.LBand_6;

			// UseLband depends only on whether the mode is LBand_6, because autoStart was reset
			// from the mode just above; that reset also changes the in-memory setting.
			writer.writeElement("UseLband", this.config.config.autoStart ? "1" : "0");
			writer.writeElement("UseFixedLife", this.config.config.logEnabled ? "1" : "0");

			writer.writeEnd("SatelliteSystem");

			writer.writeStart("Base");

			// encodeStartupType turns the solution back into the stored code that readConfig maps
			// with its != 1 test.
			writer.writeElement("StartupType", "" + (AntennaCodes.encodeStartupType(this.config.obs.solution)));
			writer.writeElement("PDOPThreshold", String.valueOf(this.config.obs.threshold));
			writer.writeElement("DelayStartup", "" + this.config.obs.maxAngle);
			writer.writeElement("AutoStartup", this.config.obs.enabled ? "1" : "0");

			writer.writeElement("BLHCor_Lat", String.valueOf(this.config.obs.settings.getLatitude()));
			writer.writeElement("BLHCor_Lon", String.valueOf(this.config.obs.settings.getLongitude()));
			writer.writeElement("BLHCor_Hgt", String.valueOf(this.config.obs.settings.getAltitude()));

			writer.writeElement("BaseSiteID", this.config.obs.code);
			writer.writeInt("BaseCoordsMode", this.config.obs.coordType.getCode());

			writer.writeEnd("Base");

			// DataLink stays open until after SBAS, so External, LongLink, Network, UHF,
			// ExtendSource, Bluetooth and SBAS are all its children, matching the datalink
			// prefixes.
			writer.writeStart("DataLink");

			writer.writeElement("Type", "" + this.config.config.getMode().getCode());
			writer.writeElement("UseFixedLife", this.config.config.logEnabled ? "1" : "0");

			writer.writeStart("External");

			writer.writeElement("Port", String.valueOf(this.config.config.serial.port));
			writer.writeElement("Baud", String.valueOf(this.config.config.serial.baudRate));

			writer.writeEnd("External");

			writer.writeStart("LongLink");

			writer.writeElement("BlueAddress", this.config.config.name);
			writer.writeElement("BlueToothPin", this.config.config.comment);

			writer.writeEnd("LongLink");

			writer.writeStart("Network");

			writer.writeElement("ConnectionMode", "" + this.config.config.ntrip.type.getValue());

			// These casts mirror the ones in readConfig. A holder of another type throws
			// ClassCastException here, which the IOException handler does not catch.
			writer.writeElement("APN_Name", (String) this.config.config.ntrip.userInfo.first);
			writer.writeElement("APN_User", (String) this.config.config.ntrip.userInfo.second);
			writer.writeElement("APN_Password", (String) this.config.config.ntrip.userInfo.third);
			writer.writeElement("Ntrip_Host_IP", (String) ((CentroidAccumulator) this.config.config.ntrip.clientInfo.second).sum);
			writer.writeElement("Ntrip_Host_Port",
					String.valueOf(((CentroidAccumulator) this.config.config.ntrip.clientInfo.second).count));
			writer.writeElement("Ntrip_MountPoint", (String) this.config.config.ntrip.clientInfo.first);
			writer.writeElement("Ntrip_User", (String) ((DualSlot) this.config.config.ntrip.clientInfo.third).first);
			writer.writeElement("Ntrip_Password", (String) ((DualSlot) this.config.config.ntrip.clientInfo.third).second);
			writer.writeElement("GSM_BaseNumber", (String) this.config.config.ntrip.auth.data);
			writer.writeElement("UploadGGAInterval",
					String.valueOf(this.config.config.ntrip.retryCount));
			writer.writeElement("AutoConnect", this.config.config.ntrip.useTls ? "true" : "false");
			writer.writeElement("NetworkRelay", this.config.config.ntrip.autoReconnect ? "true" : "false");
			// Read from DeviceManager, where readConfig stores the flag.
			writer.writeElement("UseBaseChange", DeviceManager.getInstance().isUseBaseChange() ? "true" : "false");

			writer.writeEnd("Network");

			writer.writeStart("UHF");

			writer.writeElement("ChannelNumber", String.valueOf(this.config.config.rtcm.retryCount));
			// getLabel gives the text that readConfig matches in its power mode switch.
			writer.writeElement("PowerMode", this.config.config.rtcm.priority.getLabel());
			writer.writeElement("Name", this.config.config.rtcm.label);
			writer.writeElement("Protocol", String.valueOf(this.config.config.rtcm.channel));
			writer.writeElement("Spacing", String.valueOf(this.config.config.rtcm.threshold));
			writer.writeElement("FrequencyofChannel_0",
					String.valueOf(this.config.config.rtcm.frequencies[0]));
			writer.writeElement("FrequencyofChannel_1",
					String.valueOf(this.config.config.rtcm.frequencies[1]));
			writer.writeElement("FrequencyofChannel_2",
					String.valueOf(this.config.config.rtcm.frequencies[2]));
			writer.writeElement("FrequencyofChannel_3",
					String.valueOf(this.config.config.rtcm.frequencies[3]));
			writer.writeElement("FrequencyofChannel_4",
					String.valueOf(this.config.config.rtcm.frequencies[4]));
			writer.writeElement("FrequencyofChannel_5",
					String.valueOf(this.config.config.rtcm.frequencies[5]));
			writer.writeElement("FrequencyofChannel_6",
					String.valueOf(this.config.config.rtcm.frequencies[6]));
			writer.writeElement("FrequencyofChannel_7",
					String.valueOf(this.config.config.rtcm.frequencies[7]));

			writer.writeEnd("UHF");

			writer.writeStart("ExtendSource");

			writer.writeElement("Type", "" + this.config.config.solution.quality.getCode());
			// encodeCommunicateType turns level back into the stored code that readConfig maps to
			// 1 or 2.
			writer.writeElement("CommunicatePar_Type", "" + AntennaCodes.encodeCommunicateType(this.config.config.solution.options.level));

			writer.writeElement("CommunicatePar_SerialPort_Port", String.valueOf(this.config.config.solution.options.extra.port));
			writer.writeElement("CommunicatePar_SerialPort_Baud", String.valueOf(this.config.config.solution.options.extra.baudRate));
			writer.writeElement("CommunicatePar_Bluetooth_Name", this.config.config.solution.options.info.label);
			writer.writeElement("CommunicatePar_Bluetooth_Port", String.valueOf(this.config.config.solution.options.info.index));

			writer.writeElement("NtripPar_TCPPar_IP", (String) ((CentroidAccumulator) this.config.config.solution.pair.second).sum);
			writer.writeElement("NtripPar_TCPPar_Port", String.valueOf(((CentroidAccumulator) this.config.config.solution.pair.second).count));
			writer.writeElement("NtripPar_AccountPar_User", (String) ((DualSlot) this.config.config.solution.pair.third).first);
			writer.writeElement("NtripPar_AccountPar_Password", (String) ((DualSlot) this.config.config.solution.pair.third).second);
			writer.writeElement("NtripPar_MountPoint", (String) this.config.config.solution.pair.first);
			writer.writeElement("UDPPar_IP", this.config.config.solution.store.label);
			writer.writeElement("UDPPar_RemotePort", String.valueOf(this.config.config.solution.store.total));
			writer.writeElement("UDPPar_LocalPort", String.valueOf(this.config.config.solution.store.valid));

			writer.writeEnd("ExtendSource");

			writer.writeStart("Bluetooth");

			writer.writeElement("Ntrip_AutoConnect", this.bluetooth.isAutoConnect() ? "1" : "0");
			writer.writeElement("Ntrip_Mode", String.valueOf(this.bluetooth.getConnectMode().getCode()));
			writer.writeElement("Ntrip_IP", this.bluetooth.getIp());
			writer.writeElement("Ntrip_Port", String.valueOf(this.bluetooth.getPort()));
			writer.writeElement("Ntrip_MountPoint", this.bluetooth.getMountpoint());
			writer.writeElement("Ntrip_User", this.bluetooth.getUsername());
			writer.writeElement("Ntrip_Password", this.bluetooth.getPassword());

			writer.writeEnd("Bluetooth");

			writer.writeStart("SBAS");

			if (this.config.output.autoTracking)
				writer.writeElement("SBAS_AutoTracking", "1");
			else
				writer.writeElement("SBAS_AutoTracking", "0");

			writer.writeElement("SBAS_Sat1Prn", this.config.output.sat1Prn);
			writer.writeElement("SBAS_Sat2Prn", this.config.output.sat2Prn);

			writer.writeEnd("SBAS");

			writer.writeEnd("DataLink");

			writer.writeStart("NMEA");

			writer.writeElement("GGA", String.valueOf(this.config.rtk.gga));
			writer.writeElement("ZDA", String.valueOf(this.config.rtk.zda));
			writer.writeElement("GSA", String.valueOf(this.config.rtk.gsa));
			writer.writeElement("GSV", String.valueOf(this.config.rtk.gsv));
			writer.writeElement("GST", String.valueOf(this.config.rtk.gst));
			writer.writeElement("VTG", String.valueOf(this.config.rtk.vtg));
			writer.writeElement("RMC", String.valueOf(this.config.rtk.rmc));
			writer.writeElement("GLL", String.valueOf(this.config.rtk.gll));

			writer.writeEnd("NMEA");

			writer.writeStart("SOFTRTK");

			writer.writeElement("InternalRTKEngine", this.config.time.autoReconnect ? "1" : "0");

			writer.writeEnd("SOFTRTK");

			// Every writeStart above needs a matching writeEnd; endDocument then finishes the
			// document before the flush.
			writer.writeEnd("GPSConfig");
			writer.writeEnd("HEAD");

			serializer.endDocument();
			serializer.flush();

			// Closed here on success. The finally block closes it again with closeQuietly, which
			// also covers the failure path.
			fileWriter.close();
		} catch (IOException e) {
			// Failures are only printed; callers learn of them only from the false result.
			e.printStackTrace();
			return false;
		} finally {
			app.files.FileUtils.closeQuietly(fileWriter);
		}

		// Reached only when the write succeeded.
		AppHelper.copyDatabase(cfgFile.getAbsolutePath());

		return true;
	}

	/**
	 * Returns the live object, not a copy, so changes made through it reach disk only at the next
	 * save.
	 */
	public AntennaHeight getAntennaBase() {
		return this.antennaBase;
	}

	/**
	 * Restore backup
	 *
	 * @return <code>true</code> if operation ended with success
	 */
	public boolean restoreBackup() {
		// One level of undo. The backup is copied into the current Settings2 object in place and
		// then cleared, so a second call returns false until applyConfig runs again. The save
		// result is ignored, so true does not mean the file was written.
		if (this.backup == null) {
			return false;
		}

		this.config.copyFrom(this.backup);
		this.backup = null;

		this.saveDefaultConfig();

		return true;
	}

	/**
	 * Apply configuration.<br/>
	 * First a backup of previous configuration is created then file is written
	 * to disk.
	 *
	 * @param config new configuration
	 */
	public void applyConfig(Settings2 config)
	{
		{
			// The copy is taken before the reference is swapped, so later edits to the old object
			// do not change the backup; each call overwrites any older backup.
			Settings2 backup = new Settings2();
			backup.copyFrom(this.config);
			this.backup = backup;
		}

		// The caller's object becomes the live settings without being copied, so the caller's
		// later edits to it are seen here.
		this.config = config;

		this.saveDefaultConfig();
	}

	/**
	 * Changes memory only; the address and pin are kept as config.name and config.comment and
	 * reach disk at the next save.
	 */
	public void setBluetoothCredentials(String address, String pin) {
		config.config.name = address;
		config.config.comment = pin;
	}

	/**
	 * Does not save, unlike setConfig and setAntennaBase.
	 */
	public void setBluetooth(NtripSettings bluetooth) {
		this.bluetooth = bluetooth;
	}

	/**
	 * Replaces the settings and saves, but leaves the backup alone, so restoreBackup still returns
	 * the state from before the last applyConfig.
	 */
	public void setConfig(Settings2 config) {
		this.config = config;
		this.saveDefaultConfig();
	}

	/**
	 * Always returns true; the save result is not passed on.
	 */
	public boolean setAntennaBase(AntennaHeight antennaBase) {
		this.antennaBase = antennaBase;
		this.saveDefaultConfig();
		return true;
	}

	public void clearBackup() {
		this.backup = null;
	}

	public String getBluetoothAddress() {
		return config.config.name;
	}

	public String getBluetoothPin() {
		return config.config.comment;
	}

	public NtripSettings getBluetooth() {
		return bluetooth;
	}

	public Settings2 getConfig() {
		return this.config;
	}

	/**
	 * Replaces all three objects rather than clearing them, so references taken earlier keep their
	 * old values; the backup is left as it is.
	 */
	public void resetToDefaults() {
		this.antennaBase = new AntennaHeight();
		this.antennaBase.setMeasureType(1);
		this.config = new Settings2();
		this.bluetooth = new NtripSettings();
	}
}
