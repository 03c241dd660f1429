/*
 * Keeps one process-wide receiver parser and turns the receiver's parameter replies into
 * application state. createFor picks a parser subclass by the position of the device type in its
 * enum, and keeps the current parser when its reported type and device already match;
 * ensureInstance falls back to a default parser. applyParameter takes a reply key, looks up the
 * parsed value stored under that key in the parser state's extras map, and writes it into config,
 * deviceInfo, extraData or the shared SolutionManager, sometimes also calling
 * DeviceHandler.buildReplies or posting an event. A set of flags records which replies have
 * arrived, and the datalink and lband.enable replies use two of them between them to choose the
 * L-band source. reset clears this state between requests, and subclasses supply the type, status
 * text, command sending and frame handling.
 */
package gnss.receiver;

import app.activity.License;
import app.settings2.BatteryState;
import app.settings2.BlankTextCell;
import app.settings2.BlankTextHolder;
import app.settings2.BlankTextSetting;
import app.settings2.BlankTextState;
import app.settings2.BlankTextValue;
import app.settings2.BooleanSetting;
import app.settings2.EmptyAddressSetting;
import app.settings2.EmptyCodeSetting;
import app.settings2.EmptyCommentSetting;
import app.settings2.EmptyFilterSetting;
import app.settings2.EmptyFormatSetting;
import app.settings2.EmptyHostSetting;
import app.settings2.EmptyKeySetting;
import app.settings2.EmptyNameSetting;
import app.settings2.EmptyNoteSetting;
import app.settings2.EmptyPathSetting;
import app.settings2.EmptyPrefixSetting;
import app.settings2.EmptyProfileSetting;
import app.settings2.EmptyRegionSetting;
import app.settings2.EmptySourceSetting;
import app.settings2.EmptyStringSetting;
import app.settings2.EmptySuffixSetting;
import app.settings2.EmptyTagSetting;
import app.settings2.EmptyTargetSetting;
import app.settings2.EmptyTextSetting;
import app.settings2.EmptyTitleSetting;
import app.settings2.EmptyTokenSetting;
import app.settings2.EmptyUnitSetting;
import app.settings2.EmptyUserSetting;
import app.settings2.EmptyZoneSetting;
import app.settings2.FlagPairSetting;
import app.settings2.NoneModeSetting;
import app.settings2.NoneRoleSetting;
import app.settings2.PercentState;
import app.settings2.RoverModeSetting;
import app.settings2.RoverRoleSetting;
import app.settings2.ZeroPortSetting;
import app.settings2.ZeroStringSetting;
import app.settings2.ZeroTextSetting;
import app.settings2.ZeroTextState;
import app.settings3.BaudRate;
import app.settings3.Debug;
import app.settings3.Enabled;
import app.settings3.Logging;
import app.settings3.Note;
import app.settings3.Persistent;
import app.settings3.Sorted;
import app.settings3.Timeout;
import app.settings3.Verbose;
import app.settings3.Visible;
import app.settings3.Zone;
import app.antenna.AntennaHeight;
import app.antenna.AntennaL1Height;
import app.antenna.AntennaL2Height;
import app.antenna.AntennaRadius;
import app.antenna.AntennaType;
import app.bluetooth.BluetoothModel;
import app.device.AvailableLanguage;
import app.device.AvailableModel;
import app.external.ExternalBaud;
import app.gnss2.CorrectionProtocol;
import app.gnss2.CorrectionProtocol2;
import app.gnss2.DataSourceType;
import app.gnss2.DeviceIdentity;
import app.gnss2.LevelSensorType;
import app.gnss2.PrecisionMode;
import app.gnss2.RateOption;
import app.gnss2.ReceiverConfig;
import app.gnss2.CentroidAccumulator;
import app.gnss2.Settings2;
import app.gnss2.SolutionFields;
import app.gnss2.StatusFlags;
import app.gnss2.DualSlot;
import app.gnss2.WorkState;
import app.gps.ArtkMode;
import app.gps.AutoBase;
import app.gps.AvailableDiffType;
import app.gps.BaseDelayStart;
import app.gps.BaseDiffType;
import app.gps.BasePdopThreshold;
import app.gps.BasePosition;
import app.gps.BaseSiteId;
import app.gps.ElevationMask;
import app.gps.GpsBiosVersion;
import app.gps.GpsFirmwareVersion;
import app.gps.GpsFunctionality;
import app.gps.GpsHardwareVersion;
import app.gps.GpsManufactureDate;
import app.gps.GpsModel;
import app.gps.GpsSerial;
import app.gps.GpsStatus;
import app.settings3.Compressed;
import app.settings3.Active;
import app.gps.RtkFixMode;
import app.gps.RtkQualityLevel;
import app.lband.LbandBaud;
import app.lband.LbandEnable;
import app.lband.LbandFrequency;
import app.lband.LbandSatId;
import app.lband.LbandType;
import app.network.Apn;
import app.network.ApnPassword;
import app.network.ApnUser;
import app.network.AutoConnect;
import app.network.BaseNumber;
import app.network.GsmBand;
import app.network.LocalIp;
import app.network.Mountpoint;
import app.network.MountpointUserPass;
import app.network.NetworkAddr;
import app.network.NetworkBaud;
import app.network.NetworkBiosVersion;
import app.network.NetworkErrorCode;
import app.network.NetworkFirmwareVersion;
import app.network.NetworkHardwareVersion;
import app.network.NetworkImei;
import app.network.NetworkManufactureDate;
import app.network.NetworkMode;
import app.network.NetworkModuleModel;
import app.network.NetworkPort;
import app.network.NetworkRelay;
import app.network.NetworkSerial;
import app.network.NetworkStatus;
import app.network.SignalLevel;
import app.network.UploadGga;
import app.radio.ChannelSpacing;
import app.radio.FrequencyLowerLimit;
import app.radio.FrequencyUpperLimit;
import app.radio.RadioAvailableMode;
import app.radio.RadioBaud;
import app.radio.RadioBiosVersion;
import app.radio.RadioChannel;
import app.radio.RadioFirmwareVersion;
import app.radio.RadioFrequency;
import app.radio.RadioHardwareVersion;
import app.radio.RadioManufactureDate;
import app.radio.RadioMode;
import app.radio.RadioModel;
import app.radio.RadioPower;
import app.radio.RadioSerial;
import app.radio.RadioStatus;
import app.remote.RemoteAccount;
import app.remote.RemoteAddress;
import app.remote.RemotePassword;
import app.remote.RemotePort;
import app.remote.RemoteUpload;
import app.sensor.SensorFirmware;
import app.sensor.SensorHardware;
import app.sensor.SensorModel;
import app.sensor.SensorParameter;
import app.util.SupportUtils;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.ArtkConfig;
import com.bratania.cube.config.ExtAntennaManager;
import com.bratania.cube.config.GpsConfig;
import com.bratania.device.rtk_setting.OperatorStore;
import com.bratania.device.GpsDeviceType;
import com.bratania.stxgnsscore.nmeaparser.ParserState;
import events.EventPoster;
import gnss.data.AttitudeData;
import gnss.data.FloatRecord;
import gnss.data.GeoPose;
import gnss.data.Measurement;
import gnss.data.NamedValueRecord;
import gnss.data.PositionRecord;
import gnss.data.ReceiverStatus;
import gnss.solution.HeadMode;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;
import unnamed.AntennaCodes;
import unnamed.GeodeticHelper;

/**
 * Base of the receiver parsers; holds the state read back from the connected receiver.
 */
public abstract class ReceiverBase {
    /**
     * reset(false) replaces this object with a new one, so a reference taken before that call
     * keeps pointing at the old settings; read it through this field each time.
     */
    public Settings2 config = new Settings2();
    /**
     * Also replaced by reset(false); fields such as artkTimeoutFlag that stay set once written
     * only go back to their defaults when that happens.
     */
    public ReceiverConfig deviceInfo = new ReceiverConfig();
    /**
     * Never replaced: reset only blanks its eight position and dilution strings, so unlike config
     * and deviceInfo it keeps the same object across reset(false).
     */
    public SolutionFields deviceStrings = new SolutionFields(0);
    public StatusFlags extraData = new StatusFlags();

    /**
     * First half of the L-band handshake. It is set when the lband.enable reply arrives for the
     * device type that takes part, and cleared once the switch to LBand_6 is made, by reset, and
     * by onDataLinkChanged.
     */
    protected boolean lbandEnabled = false;
    /**
     * Second half of the handshake. Every datalink reply sets it, and it is cleared together with
     * lbandEnabled when the switch to LBand_6 happens.
     */
    protected boolean datalinkReady = false;
    protected boolean wifiEnabled = false;
    /**
     * While this is false, the available_datalink and functionality replies may call buildReplies
     * and then set it. Once it is true they skip that work, so the rebuild happens once until
     * reset clears the flag.
     */
    protected boolean lbandActive = false;
    protected boolean lbandAll = false;
    protected boolean artkOk = false;
    /**
     * relayEnabled, gsmBandEnabled, galileoEnabled, navicEnabled and qzssEnabled record only that
     * the matching reply arrived, whatever its value; the value itself goes into config.
     */
    protected boolean relayEnabled = false;
    protected boolean gsmBandEnabled = false;
    /**
     * True only after one of the four numeric radio power levels; the HIGH and LOW text replies
     * set it false.
     */
    protected boolean highPower = false;
    protected boolean galileoEnabled = false;
    protected boolean navicEnabled = false;
    protected boolean qzssEnabled = false;
    /**
     * Starts true, and reset(false) restores true, so with licence version 5 or later
     * isSbasEnabled reports true before any sbas reply has arrived.
     */
    protected boolean sbasEnabled = true;
    /**
     * Set once in the constructor before reset runs, because reset's antenna update reads it;
     * createFor compares it with the requested type to decide whether to keep the parser.
     */
    protected GpsDeviceType device;

    /**
     * The single process-wide parser. getInstance, ensureInstance and createFor are all static
     * synchronized, so they read and replace it under the class lock.
     */
    private static ReceiverBase instance;

    /**
     * Assigns device first, because reset(false) calls updateAntennaFromConfig, which reads it.
     * Field initializers have already created deviceStrings by now, which reset writes into.
     */
    public ReceiverBase(GpsDeviceType device) {
        this.device = device;
        reset(false);
    }

    /**
     * Returns null until ensureInstance or createFor has stored a parser, and after createFor is
     * called with an ordinal that leaves the field alone.
     */
    public static synchronized ReceiverBase getInstance() { return instance; }

    /**
     * Builds the default parser for the generic device type on first use and returns the same
     * object afterwards; the class lock keeps two callers from both seeing null.
     */
    public static synchronized ReceiverBase ensureInstance() {
        if (instance == null) {
            instance = new DeviceCommandParser(GpsDeviceType.BrataniaGenericRTKGNSS);
        }
        return instance;
    }

    /**
     * Selects the concrete parser for {@code type} by its position in the device type enum,
     * keeping the current one when it already serves the same device.
     */
    public static synchronized void createFor(GpsDeviceType type) {
        ReceiverBase current;
        // The choice rests on enum position, so reordering the GpsDeviceType constants changes
        // which parser each device gets. Ordinals 1, 2, 9, 10 and 12 reach the shared check at the
        // end; 3 and 6, 8, 11 and 13, and 14 to 16 each have their own parser class; 17 leaves the
        // current parser as it is; any other ordinal builds a new default parser on every call.
        int ordinal = type.ordinal();
        if (ordinal != 1 && ordinal != 2) {
            // Keeping the parser needs both the same ReceiverType and the same device constant. A
            // parser of the right type but for another device is replaced, and the new one starts
            // from blank settings through reset(false) in its constructor.
            if (ordinal == 3 || ordinal == 6) {
                current = instance;
                if (current != null && current.getType() == ReceiverType.South_SIC_v2 && instance.device == type) {
                    return;
                }
                instance = new SouthCommandHandler(type);
                return;
            }
            switch (ordinal) {
                case 8:
                    current = instance;
                    if (current != null && current.getType() == ReceiverType.FOIF && instance.device == type) {
                        return;
                    }
                    instance = new FoifReceiver(type);
                    return;
                case 9:
                // These ordinals leave the switch without returning and fall through to the shared
                // check below, so they are handled exactly like ordinals 1 and 2.
                case 10:
                case 12:
                    break;
                case 11:
                case 13:
                    current = instance;
                    if (current != null && current.getType() == ReceiverType.GenericNMEA && instance.device == type) {
                        return;
                    }
                    instance = new GenericNmeaDevice(type);
                    return;
                case 14:
                case 15:
                case 16:
                    current = instance;
                    if (current != null && current.getType() == ReceiverType.Ublox && instance.device == type) {
                        return;
                    }
                    instance = new UbloxReceiver(type);
                    return;
                // Returns with no change: instance may stay null or keep a parser built for
                // another device.
                case 17:
                    return;
                // No reuse check here: each call replaces the parser, discarding everything read
                // into the old one.
                default:
                    instance = new DeviceCommandParser(type);
                    return;
            }
        }
        // For ordinals 1, 2, 9, 10 and 12 the current parser is kept only when its type is Geo and
        // it serves this very device; otherwise a default parser for the device replaces it.
        current = instance;
        if (current == null || current.getType() != ReceiverType.Geo || instance.device != type) {
            instance = new DeviceCommandParser(type);
        }
    }

    // ---- helpers ----

    protected String splitField(String value, int index, String separator) {
        if (value == null) return null;
        String[] parts = value.trim().split(separator);
        if (parts.length <= index) return null;
        return parts[index];
    }

    /**
     * Treats null and the zero-length string alike; whitespace-only text counts as not empty.
     */
    protected static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Handles one reply key: the value is looked up in source.extras under that same key and cast
     * to the type that key carries, so a value of another type raises ClassCastException. Many
     * branches treat a missing value as empty or as a fixed default, and several numeric branches
     * pass a fallback to the parser and keep the old field when the result fails their range
     * check. Unknown keys change nothing.
     */
    public void applyParameter(ParserState source, String command) {
        switch (command) {
            case "@gnss.device.available_sysmode":
                RoverRoleSetting sysModeState = (RoverRoleSetting) source.extras.get(command);
                break;
            case "@gnss.device.available_netmode":
                RoverModeSetting netModeState = (RoverModeSetting) source.extras.get(command);
                // The bar-separated mode list is kept as one string; the wifi.mode branch fills in
                // a default list when it is still empty.
                this.config.config.ntrip.availableNetModes = netModeState != null ? netModeState.value : "";
                break;
            case "@gnss.device.available_datalink":
                NoneModeSetting datalinkList = (NoneModeSetting) source.extras.get(command);
                if (datalinkList != null) {
                    GpsDeviceType type = GpsConfig.getInstance().getDeviceModel();
                    ConnectionType connection = GpsConfig.getInstance().getConnectionType();
                    // Runs only while lbandActive is false and the list names the L-band service
                    // keyword. An empty board or model string counts as a match, so a list that
                    // arrives before the board and model replies still qualifies; once they are
                    // known, the board must contain the checked maker text and the model must
                    // equal one of the two accepted strings, ignoring case.
                    if (!this.lbandActive && datalinkList.value.contains("ATLAS")) {
                        boolean isNavipack = true;
                        if (!this.deviceInfo.gpsBoard.isEmpty() && !this.deviceInfo.gpsBoard.toLowerCase().contains("hemisphere")) {
                            isNavipack = false;
                        }
                        boolean model328 = true;
                        if (!this.deviceInfo.identity.model.isEmpty() && !this.deviceInfo.identity.model.equalsIgnoreCase("P328")) {
                            model328 = false;
                        }
                        boolean modelP40 = true;
                        if (!this.deviceInfo.identity.model.isEmpty() && !this.deviceInfo.identity.model.equalsIgnoreCase("P40")) {
                            modelP40 = false;
                        }
                        if (isNavipack && (model328 || modelP40)) {
                            // Calls buildReplies for the current device and connection, then sets
                            // lbandActive so later datalink lists skip this block.
                            DeviceHandler.getInstance().buildReplies(type, connection, false);
                            this.lbandActive = true;
                        }
                    }
                }
                break;
            case "@device.available_model":
                AvailableModel availableModel = (AvailableModel) source.extras.get(command);
                this.deviceInfo.identity.availableModel = availableModel != null ? availableModel.value : "";
                break;
            case "@gnss.device.available_language":
                AvailableLanguage languageState = (AvailableLanguage) source.extras.get(command);
                this.deviceInfo.getClass();
                break;
            case "@gnss.device.cur_language":
                EmptyTokenSetting currentLanguage = (EmptyTokenSetting) source.extras.get(command);
                this.deviceInfo.getClass();
                break;
            case "@gnss.device.cur_network":
                EmptyAddressSetting currentNetwork = (EmptyAddressSetting) source.extras.get(command);
                // The current network name is stored as the NTRIP host; a missing value clears it.
                this.config.config.ntrip.host = currentNetwork != null ? currentNetwork.value : "";
                break;
            case "@gnss.device.cur_datalink":
                NoneRoleSetting labelState = (NoneRoleSetting) source.extras.get(command);
                // A missing value is read as NONE, which leads into the no-datalink branch below.
                this.deviceInfo.datalink = labelState != null ? labelState.value : "NONE";
                this.datalinkReady = true;
                // The truncated NO_DATALIN spelling, the full one and NONE all land here, compared
                // ignoring case.
                if (this.deviceInfo.datalink.equalsIgnoreCase("NO_DATALIN") || this.deviceInfo.datalink.equalsIgnoreCase("NO_DATALINK") || this.deviceInfo.datalink.equalsIgnoreCase("NONE")) {
                    // This check pairs with the "@gnss.lband.enable" case, and whichever reply
                    // arrives second picks LBand_6. If lband.enable came first, it set
                    // lbandEnabled and config.config.autoStart (UseLband), and this reply makes the switch. If
                    // this reply came first, datalinkReady stays true for lband.enable to act on.
                    if (this.lbandEnabled && this.config.config.autoStart) {
                        this.config.config.setMode(DataSourceType.LBand_6);
                        this.lbandEnabled = false;
                        this.datalinkReady = false;
                    }
                    // Keeps LBand_6 if a handshake chose it, so a repeated NONE reply doesn't put
                    // the receiver back on None_0; any other mode becomes None_0.
                    if (this.config.config.getMode() != DataSourceType.LBand_6) {
                        this.config.config.setMode(DataSourceType.None_0);
                    }
                } else if (this.deviceInfo.datalink.equals("UHF")) {
                    this.config.config.setMode(DataSourceType.UHFRadio_2);
                } else if (this.deviceInfo.datalink.equals("NETWORK")) {
                    this.config.config.setMode(DataSourceType.DeviceInternalNetwork_1);
                } else if (this.deviceInfo.datalink.equals("EXT")) {
                    this.config.config.setMode(DataSourceType.ExternalSerialPort_3);
                } else if (this.deviceInfo.datalink.equals("BLUE")) {
                    this.config.config.setMode(DataSourceType.SentByFieldControllerApp_4);
                } else if (this.deviceInfo.datalink.equals("DUAL")) {
                    this.config.config.setMode(DataSourceType.DUAL_5);
                } else if (this.deviceInfo.datalink.equals("SBAS")) {
                    this.config.config.setMode(DataSourceType.SBAS_8);
                } else {
                    this.config.config.setMode(DataSourceType.UHFRadio_2);
                }
                // Both calls run after every datalink reply, whichever mode was chosen above.
                GeodeticHelper.update();
                SupportUtils.reportBluetoothRadioState();
                break;
            case "@gnss.device.status":
                EmptyCodeSetting codeState = (EmptyCodeSetting) source.extras.get(command);
                int deviceStatus = Integer.parseInt(codeState.value);
                toStatusText(deviceStatus);
                this.deviceInfo.getClass();
                break;
            case "@gnss.device.info.firmware_ver":
                EmptySuffixSetting suffixState = (EmptySuffixSetting) source.extras.get(command);
                this.deviceInfo.firmware = suffixState.value;
                break;
            case "@gnss.device.info.bios_ver":
                EmptyUnitSetting unitState = (EmptyUnitSetting) source.extras.get(command);
                this.deviceInfo.bios = unitState.value;
                break;
            case "@gnss.device.info.hardware_ver":
                EmptyZoneSetting zoneState = (EmptyZoneSetting) source.extras.get(command);
                this.deviceInfo.hardware = zoneState.value;
                break;
            case "@gnss.device.info.model":
                BlankTextHolder holderState = (BlankTextHolder) source.extras.get(command);
                this.deviceInfo.model = holderState != null ? holderState.text : "";
                break;
            case "@gnss.device.info.serial":
                BlankTextCell cellState = (BlankTextCell) source.extras.get(command);
                this.deviceInfo.serial = cellState != null ? cellState.text : "";
                break;
            case "@gnss.device.info.os_ver":
                BlankTextValue valueState = (BlankTextValue) source.extras.get(command);
                this.deviceInfo.osVer = valueState.text;
                break;
            case "@gnss.device.info.mcu_ver":
                BlankTextState stateResponse = (BlankTextState) source.extras.get(command);
                this.deviceInfo.mcuVer = stateResponse.text;
                break;
            case "@gnss.device.info.manufacture_date":
                EmptyTargetSetting targetResponse = (EmptyTargetSetting) source.extras.get(command);
                String manufactureDate = targetResponse.value;
                this.deviceInfo.getClass();
                break;
            case "@gnss.device.info.gpsboard":
                EmptyProfileSetting profileResponse = (EmptyProfileSetting) source.extras.get(command);
                this.deviceInfo.gpsBoard = profileResponse.value;
                break;
            case "@gnss.device.power_source":
                BatteryState batteryState = (BatteryState) source.extras.get(command);
                // A missing value defaults to BATTERY rather than the empty string the
                // neighbouring branches use.
                this.deviceInfo.powerSource = batteryState != null ? batteryState.text : "BATTERY";
                break;
            case "@gnss.device.power_level":
                PercentState percentValue = (PercentState) source.extras.get(command);
                // Joins the percentage and the optional text with a bar: percent 80 and text AC
                // give "80|AC", while empty text leaves just the percentage.
                this.deviceInfo.powerLevel = percentValue.percent;
                if (!percentValue.text.isEmpty()) {
                    this.deviceInfo.powerLevel = this.deviceInfo.powerLevel + "|" + percentValue.text;
                }
                break;
            case "@gnss.device.battery_id":
                ZeroPortSetting portState = (ZeroPortSetting) source.extras.get(command);
                this.deviceInfo.battery = portState != null ? portState.value : "";
                break;
            case "@gnss.device.loglist":
                ZeroTextState textValue = (ZeroTextState) source.extras.get(command);
                if (textValue != null) {
                    // Each bar-separated entry is a three-letter sentence code, a separator at
                    // index 3, then a rate. For example "gga:1|GSV:5" sets gga to 1 and gsv to 5,
                    // since codes are uppercased. Entries of four characters or fewer, entries
                    // whose separator sits anywhere else, and codes not listed below are skipped.
                    String[] logEntries = textValue.text.trim().split("\\|");
                    for (int i = 0; i < logEntries.length; i++) {
                        String entry = logEntries[i].trim();
                        if (entry.length() > 4) {
                            int separatorIndex = entry.indexOf(58);
                            if (separatorIndex == 3) {
                                String sentenceCode = entry.substring(0, 3).toUpperCase();
                                // The rate text starts right after the separator; 1000 is the
                                // fallback passed to the parser.
                                int hz = UnitUtils.parseIntOr(entry.substring(4), 1000);
                                if (sentenceCode.equals("GGA")) {
                                    this.config.rtk.gga = hz;
                                } else if (sentenceCode.equals("ZDA")) {
                                    this.config.rtk.zda = hz;
                                } else if (sentenceCode.equals("GSA")) {
                                    this.config.rtk.gsa = hz;
                                } else if (sentenceCode.equals("GSV")) {
                                    this.config.rtk.gsv = hz;
                                } else if (sentenceCode.equals("GST")) {
                                    this.config.rtk.gst = hz;
                                } else if (sentenceCode.equals("VTG")) {
                                    this.config.rtk.vtg = hz;
                                } else if (sentenceCode.equals("RMC")) {
                                    this.config.rtk.rmc = hz;
                                } else if (sentenceCode.equals("GLL")) {
                                    this.config.rtk.gll = hz;
                                }
                            }
                        }
                    }
                }
                break;
            case "@gnss.device.rtk.record_raw":
                EmptyUserSetting userResponse = (EmptyUserSetting) source.extras.get(command);
                if (userResponse != null) {
                    // Recording counts as on only when useProxy is set and the ephemeris status
                    // equals the value compared here. The event is posted only when that combined
                    // state flips: with a matching status, useProxy going from false to true posts
                    // true, while a YES reply with any other status posts nothing.
                    boolean recordingBefore = this.config.time.useProxy && this.config.ephemeris.status == 502;
                    if (userResponse.value.contains("YES")) {
                        this.config.time.useProxy = true;
                    } else {
                        this.config.time.useProxy = false;
                    }
                    boolean recordingAfter = this.config.time.useProxy && this.config.ephemeris.status == 502;
                    if (recordingBefore != recordingAfter) {
                        EventPoster.postBooleanEvent(recordingAfter);
                    }
                }
                break;
            case "@gnss.device.rtk.status":
                EmptyKeySetting keyResponse = (EmptyKeySetting) source.extras.get(command);
                if (keyResponse != null) {
                    // Falls back to None's own code before the lookup through fromCode, so the
                    // parsed number always goes through the same mapping.
                    int parsedStatus = UnitUtils.parseIntOr(keyResponse.value, WorkState.None.getCode());
                    this.deviceInfo.rtkStatus = WorkState.fromCode(parsedStatus);
                }
                break;
            case "@gnss.device.enable_wifi":
                FlagPairSetting flagPairState = (FlagPairSetting) source.extras.get(command);
                // The selected part drives wifiEnabled and the enabled part drives wifiFlag; a
                // missing value clears both.
                this.wifiEnabled = flagPairState != null && flagPairState.selected;
                this.deviceInfo.wifiFlag = flagPairState != null && flagPairState.enabled;
                break;
            case "@gnss.device.enable_tts":
                BooleanSetting flagState = (BooleanSetting) source.extras.get(command);
                this.deviceInfo.tts = flagState != null && flagState.enabled;
                break;
            case "@gnss.device.wifi.mode":
                EmptyFormatSetting formatState = (EmptyFormatSetting) source.extras.get(command);
                if (formatState != null) {
                    // The wifi replies are stored in masterConfig fields whose names differ from
                    // the reply keys: mode goes to user, ssid to host, pass to port, clientip to
                    // mountPoint, list to password, available_mode to role, and status to enabled.
                    this.config.config.ntrip.masterConfig.user = formatState.value;
                    // For the device model this check selects, a still-empty net-mode list becomes
                    // WIFI|GPRS, and the antenna gets a fixed name with x and y zero and z and
                    // radius 0.155. These are the same fields the antenna r, h, hl1 and hl2
                    // replies fill.
                    if (this.device.isBrataniaS500Rtk()) {
                        if (this.config.config.ntrip.availableNetModes.isEmpty()) {
                            this.config.config.ntrip.availableNetModes = "WIFI|GPRS";
                        }
                        this.deviceInfo.antenna.name = "STXM500";
                        this.deviceInfo.antenna.y = 0.0d;
                        this.deviceInfo.antenna.z = 0.155d;
                        this.deviceInfo.antenna.radius = 0.155d;
                        this.deviceInfo.antenna.x = 0.0d;
                    }
                }
                break;
            case "@gnss.device.wifi.ssid":
                EmptyRegionSetting regionState = (EmptyRegionSetting) source.extras.get(command);
                this.config.config.ntrip.masterConfig.host = regionState != null ? regionState.value : "";
                break;
            case "@gnss.device.wifi.pass":
                EmptyPrefixSetting prefixState = (EmptyPrefixSetting) source.extras.get(command);
                this.config.config.ntrip.masterConfig.port = prefixState != null ? prefixState.value : "";
                break;
            case "@gnss.device.wifi.clientip":
                EmptyTagSetting mikeState = (EmptyTagSetting) source.extras.get(command);
                this.config.config.ntrip.masterConfig.mountPoint = mikeState != null ? mikeState.value : "";
                break;
            case "@gnss.device.wifi.list":
                EmptyCommentSetting commentState = (EmptyCommentSetting) source.extras.get(command);
                this.config.config.ntrip.masterConfig.password = commentState != null ? commentState.value : "";
                break;
            case "@gnss.device.wifi.available_mode":
                EmptyFilterSetting filterState = (EmptyFilterSetting) source.extras.get(command);
                this.config.config.ntrip.masterConfig.role = filterState != null ? filterState.value : "";
                break;
            case "@gnss.device.wifi.status":
                EmptySourceSetting sourceState = (EmptySourceSetting) source.extras.get(command);
                // Only the exact word CONNECT, ignoring case, counts as connected; any other
                // status or a missing value clears enabled.
                this.config.config.ntrip.masterConfig.enabled = sourceState != null && sourceState.value.equalsIgnoreCase("CONNECT");
                break;
            case "@gnss.device.ant_height":
                ZeroTextSetting textEntry = (ZeroTextSetting) source.extras.get(command);
                break;
            case "@gnss.device.ant_measure":
                ZeroStringSetting stringEntry = (ZeroStringSetting) source.extras.get(command);
                if (stringEntry != null) {
                    try {
                        // The reply holds two bar-separated fields, a height-measure code and a
                        // correction. An empty or absent first field leaves the mode unchanged;
                        // the fallback passed to the parser is the code AntennaCodes gives for 5.
                        String heightText = splitField(stringEntry.value, 0, "\\|");
                        if (isNotEmpty(heightText)) {
                            int heightCode = UnitUtils.parseIntOr(heightText, AntennaCodes.codeOf(5));
                            this.config.ephemeris.errorModel.setMode(AntennaCodes.fromCode(heightCode));
                        }
                        String correctionText = splitField(stringEntry.value, 1, "\\|");
                        if (isNotEmpty(correctionText)) {
                            // The correction is divided by 1000 before becoming sigma, so a reply
                            // of 60 gives 0.06.
                            double correction = UnitUtils.parseDoubleOr(correctionText, 0.0d);
                            this.config.ephemeris.errorModel.setSigma(correction / 1000.0d);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case "@gnss.device.record.mode":
                EmptyNameSetting nameState = (EmptyNameSetting) source.extras.get(command);
                // record.mode and record.auto_rec both write ephemeris.enabled, so whichever of
                // the two replies arrives last decides it.
                this.config.ephemeris.enabled = nameState != null && nameState.value.contains("AUTO");
                break;
            case "@gnss.device.record.interval":
                EmptyStringSetting stringResponse = (EmptyStringSetting) source.extras.get(command);
                if (stringResponse != null) {
                    // A value containing HZ in any case is a rate turned into a period: "5Hz"
                    // gives 1000 / 5 = 200 ms, and integer division makes "3HZ" give 333. The
                    // positive check keeps a zero rate from dividing by zero.
                    int hzIndex = stringResponse.value.toUpperCase().indexOf("HZ");
                    if (hzIndex >= 0) {
                        int interval = UnitUtils.parseInt(stringResponse.value.substring(0, hzIndex));
                        if (interval > 0) {
                            // Version 3 settings keep the period in time.intervalMs; other
                            // versions use ephemeris.timeoutMs, and the unused field keeps its old
                            // value.
                            if (this.config.version == 3) {
                                this.config.time.intervalMs = 1000 / interval;
                            } else {
                                this.config.ephemeris.timeoutMs = 1000 / interval;
                            }
                        }
                    } else {
                        // Without HZ, the text before the first S is taken as seconds, so "10s"
                        // gives 10000 ms; a value with neither marker changes nothing.
                        int secondIndex = stringResponse.value.toUpperCase().indexOf("S");
                        if (secondIndex >= 0) {
                            int seconds = UnitUtils.parseInt(stringResponse.value.substring(0, secondIndex));
                            if (seconds > 0) {
                                if (this.config.version == 3) {
                                    this.config.time.intervalMs = seconds * 1000;
                                } else {
                                    this.config.ephemeris.timeoutMs = seconds * 1000;
                                }
                            }
                        }
                    }
                }
                break;
            case "@gnss.device.record.cutangle":
                BlankTextSetting targetState = (BlankTextSetting) source.extras.get(command);
                if (targetState != null) {
                    // -1 is the fallback passed in, and only zero or above is stored as the
                    // ephemeris updateRate.
                    int angle = UnitUtils.parseIntOr(targetState.value, -1);
                    if (angle >= 0) {
                        this.config.ephemeris.updateRate = angle;
                    }
                }
                break;
            case "@gnss.device.record.pdop_threshold":
                EmptyTitleSetting titleState = (EmptyTitleSetting) source.extras.get(command);
                if (titleState != null) {
                    double pdop = UnitUtils.parseDoubleOr(titleState.value, -1.0d);
                    if (pdop >= 0.0d) {
                        this.config.ephemeris.threshold = pdop;
                    }
                }
                break;
            case "@gnss.device.record.pointname":
                EmptyPathSetting pathState = (EmptyPathSetting) source.extras.get(command);
                if (pathState != null) {
                    // The point name follows the same version split as the interval: apiKey for
                    // version 3, deviceCode otherwise.
                    if (this.config.version == 3) {
                        this.config.time.apiKey = pathState.value;
                    } else {
                        this.config.ephemeris.deviceCode = pathState.value;
                    }
                }
                break;
            case "@gnss.device.record.status":
                EmptyHostSetting hostState = (EmptyHostSetting) source.extras.get(command);
                if (hostState != null) {
                    // Stores the raw status and the subclass's toStatusText together, so status
                    // and statusText change in step.
                    int status = UnitUtils.parseIntOr(hostState.value, -1);
                    if (status >= 0) {
                        this.config.ephemeris.status = status;
                        this.config.ephemeris.statusText = toStatusText(status);
                    }
                }
                break;
            case "@gnss.device.record.auto_rec":
                EmptyTextSetting textResponse = (EmptyTextSetting) source.extras.get(command);
                this.config.ephemeris.enabled = textResponse != null && textResponse.value.contains("YES");
                break;
            case "@gnss.antenna.type":
                AntennaType typeState = (AntennaType) source.extras.get(command);
                // A missing type falls back to the fixed null-antenna name rather than to empty
                // text.
                this.deviceInfo.antenna.name = typeState != null ? typeState.value : "ADVNULLANTENNA";
                break;
            case "@gnss.antenna.r":
                AntennaRadius valueStateR = (AntennaRadius) source.extras.get(command);
                if (valueStateR != null) {
                    double value = UnitUtils.parseDoubleOr(valueStateR.value, -1.0d);
                    if (value >= 0.0d) {
                        // Antenna replies are scaled by 1.0E-4, so 1550 becomes 0.155. r, h, hl1
                        // and hl2 fill x, y, z and radius, the same fields updateAntennaFromConfig
                        // sets on special devices, so whichever of them writes last wins.
                        this.deviceInfo.antenna.x = value * 1.0E-4d;
                    }
                }
                break;
            case "@gnss.antenna.h":
                AntennaHeight valueStateH = (AntennaHeight) source.extras.get(command);
                if (valueStateH != null) {
                    double value = UnitUtils.parseDoubleOr(valueStateH.value, -1.0d);
                    if (value >= 0.0d) {
                        this.deviceInfo.antenna.y = value * 1.0E-4d;
                    }
                }
                break;
            case "@gnss.antenna.hl1":
                AntennaL1Height valueStateHl1 = (AntennaL1Height) source.extras.get(command);
                if (valueStateHl1 != null) {
                    double value = UnitUtils.parseDoubleOr(valueStateHl1.value, -1.0d);
                    if (value >= 0.0d) {
                        this.deviceInfo.antenna.z = value * 1.0E-4d;
                    }
                }
                break;
            case "@gnss.antenna.hl2":
                AntennaL2Height valueStateHl2 = (AntennaL2Height) source.extras.get(command);
                if (valueStateHl2 != null) {
                    double value = UnitUtils.parseDoubleOr(valueStateHl2.value, -1.0d);
                    if (value >= 0.0d) {
                        this.deviceInfo.antenna.radius = value * 1.0E-4d;
                    }
                }
                break;
            case "@gnss.radio.info.model":
                RadioModel radioModel = (RadioModel) source.extras.get(command);
                this.deviceInfo.radio.model = radioModel != null ? radioModel.value : "";
                break;
            case "@gnss.radio.info.hardware_ver":
                RadioHardwareVersion hardwareState = (RadioHardwareVersion) source.extras.get(command);
                this.deviceInfo.radio.hardware = hardwareState != null ? hardwareState.value : "";
                break;
            case "@gnss.radio.info.firmware_ver":
                RadioFirmwareVersion firmwareResponse = (RadioFirmwareVersion) source.extras.get(command);
                this.deviceInfo.radio.firmware = firmwareResponse != null ? firmwareResponse.value : "";
                break;
            case "@gnss.radio.info.bios_ver":
                RadioBiosVersion biosState = (RadioBiosVersion) source.extras.get(command);
                this.deviceInfo.radio.bios = biosState != null ? biosState.value : "";
                break;
            case "@gnss.radio.info.manufacture_date":
                RadioManufactureDate dateState = (RadioManufactureDate) source.extras.get(command);
                this.deviceInfo.radio.manufactureDate = dateState != null ? dateState.value : "";
                break;
            case "@gnss.radio.info.serial":
                RadioSerial serialState = (RadioSerial) source.extras.get(command);
                this.deviceInfo.radio.serial = serialState != null ? serialState.value : "";
                break;
            case "@gnss.radio.baud":
                RadioBaud baudState = (RadioBaud) source.extras.get(command);
                if (baudState != null) {
                    // Only a positive rate is stored; zero is rejected here, while the network
                    // baud branch accepts it.
                    int baud = UnitUtils.parseIntOr(baudState.value, -1);
                    if (baud > 0) {
                        this.config.config.rtcm.baud = baud;
                    }
                }
                break;
            case "@gnss.radio.frequency":
                RadioFrequency frequencyState = (RadioFrequency) source.extras.get(command);
                if (frequencyState != null) {
                    // The table always has eight slots, and an array of any other length is
                    // replaced with a zeroed one before filling.
                    if (this.config.config.rtcm.frequencies.length != 8) {
                        this.config.config.rtcm.frequencies = new double[8];
                    }
                    for (int i = 0; i < 8; i++) {
                        // Fields past the reply's end come back null from splitField. A slot is
                        // written only when the result is above -1, the fallback passed in, so
                        // "433.0|434.5" changes slots 0 and 1 and leaves slots 2 to 7 as they
                        // were.
                        double frequency = UnitUtils.parseDoubleOr(splitField(frequencyState.value, i, "\\|"), -1.0d);
                        if (frequency > -1.0d) {
                            this.config.config.rtcm.frequencies[i] = frequency;
                        }
                    }
                }
                break;
            case "@gnss.radio.channel":
                RadioChannel channelState = (RadioChannel) source.extras.get(command);
                if (channelState != null) {
                    int channel = UnitUtils.parseIntOr(channelState.value, -1);
                    if (channel >= 0) {
                        // The radio channel number is kept in rtcm.retryCount, and the radio mode
                        // number further down in rtcm.channel; code reading rtcm must use these
                        // fields.
                        this.config.config.rtcm.retryCount = channel;
                    }
                }
                break;
            case "@gnss.radio.channel_spacing":
                ChannelSpacing spacingState = (ChannelSpacing) source.extras.get(command);
                if (spacingState != null) {
                    double spacing = UnitUtils.parseDoubleOr(spacingState.value, -1.0d);
                    if (spacing >= 0.0d) {
                        // The channel spacing is stored in rtcm.threshold, and the lower and upper
                        // frequency limits in their own fields, each only when zero or above.
                        this.config.config.rtcm.threshold = spacing;
                    }
                }
                break;
            case "@gnss.radio.freq_lower_limit":
                FrequencyLowerLimit lowerState = (FrequencyLowerLimit) source.extras.get(command);
                if (lowerState != null) {
                    double lowerFrequency = UnitUtils.parseDoubleOr(lowerState.value, -1.0d);
                    if (lowerFrequency >= 0.0d) {
                        this.config.config.rtcm.lowerLimit = lowerFrequency;
                    }
                }
                break;
            case "@gnss.radio.freq_upper_limit":
                FrequencyUpperLimit upperState = (FrequencyUpperLimit) source.extras.get(command);
                if (upperState != null) {
                    double upperFrequency = UnitUtils.parseDoubleOr(upperState.value, -1.0d);
                    if (upperFrequency >= 0.0d) {
                        this.config.config.rtcm.upperLimit = upperFrequency;
                    }
                }
                break;
            case "@gnss.radio.mode":
                RadioMode modeState = (RadioMode) source.extras.get(command);
                if (modeState != null) {
                    int radioMode = UnitUtils.parseIntOr(modeState.value, -1);
                    if (radioMode >= 0) {
                        this.config.config.rtcm.channel = radioMode;
                    }
                }
                break;
            case "@gnss.radio.available_mode":
                RadioAvailableMode availableModeState = (RadioAvailableMode) source.extras.get(command);
                if (availableModeState != null) {
                    this.config.config.rtcm.availableModes = availableModeState.value;
                    // modesKnown records that the list arrived, even when the list is empty.
                    this.config.config.rtcm.modesKnown = true;
                }
                break;
            case "@gnss.radio.power":
                RadioPower powerState = (RadioPower) source.extras.get(command);
                if (powerState != null) {
                    // Text levels are tested with contains before the numeric levels are tested by
                    // exact match, so "HIGH_1" counts as High. The four numeric levels set
                    // highPower, HIGH and LOW clear it, and any other reply changes neither
                    // priority nor highPower.
                    if (powerState.value.contains("HIGH")) {
                        this.config.config.rtcm.priority = RateOption.High;
                        this.highPower = false;
                    } else if (powerState.value.contains("LOW")) {
                        this.config.config.rtcm.priority = RateOption.Low;
                        this.highPower = false;
                    } else if (powerState.value.equalsIgnoreCase("100")) {
                        this.config.config.rtcm.priority = RateOption.Hemisphere_100;
                        this.highPower = true;
                    } else if (powerState.value.equalsIgnoreCase("200")) {
                        this.config.config.rtcm.priority = RateOption.Hemisphere_200;
                        this.highPower = true;
                    } else if (powerState.value.equalsIgnoreCase("500")) {
                        this.config.config.rtcm.priority = RateOption.Hemisphere_500;
                        this.highPower = true;
                    } else if (powerState.value.equalsIgnoreCase("1000")) {
                        this.config.config.rtcm.priority = RateOption.Hemisphere_1000;
                        this.highPower = true;
                    }
                }
                break;
            case "@gnss.radio.status":
                RadioStatus pState = (RadioStatus) source.extras.get(command);
                if (pState != null) {
                    int rs = UnitUtils.parseIntOr(pState.value, -1);
                    if (rs >= 0) {
                        // Like the network status and error branches, the text comes from the
                        // subclass's toStatusText.
                        this.config.config.rtcm.status = toStatusText(rs);
                    }
                }
                break;
            case "@gnss.network.mode":
                NetworkMode networkMode = (NetworkMode) source.extras.get(command);
                if (networkMode != null) {
                    // Order matters here: contains("CUSTOM") also matches CUSTOM2 and CUSTOM3, so
                    // those two are tested first. TCP_CLIENT shares PPP_2 with PPP, and any mode
                    // that matches nothing falls back to NTRIP_3.
                    if (networkMode.value.contains("NTRIP")) {
                        this.config.config.ntrip.type = CorrectionProtocol.NTRIP_3;
                    } else if (networkMode.value.contains("PPP") || networkMode.value.contains("TCP_CLIENT")) {
                        this.config.config.ntrip.type = CorrectionProtocol.PPP_2;
                    } else if (networkMode.value.contains("CSD")) {
                        this.config.config.ntrip.type = CorrectionProtocol.GSM_1;
                    } else if (networkMode.value.contains("CUSTOM3")) {
                        this.config.config.ntrip.type = CorrectionProtocol.Huace_6;
                    } else if (networkMode.value.contains("CUSTOM2")) {
                        this.config.config.ntrip.type = CorrectionProtocol.ZHD_5;
                    } else if (networkMode.value.contains("CUSTOM")) {
                        this.config.config.ntrip.type = CorrectionProtocol.Custom_4;
                    } else if (networkMode.value.contains("TCP_SERVER")) {
                        this.config.config.ntrip.type = CorrectionProtocol.TCPServer_7;
                    } else {
                        this.config.config.ntrip.type = CorrectionProtocol.NTRIP_3;
                    }
                }
                break;
            case "@gnss.network.baud":
                NetworkBaud golfHolder = (NetworkBaud) source.extras.get(command);
                if (golfHolder != null) {
                    int baud = UnitUtils.parseIntOr(golfHolder.value, -1);
                    // Zero passes this check, unlike the radio and external baud branches, which
                    // need a positive rate.
                    if (baud >= 0) {
                        this.config.config.ntrip.baud = baud;
                    }
                }
                break;
            case "@gnss.network.addr":
                // clientInfo.second holds a CentroidAccumulator: the network address text goes
                // into its sum field and the port from the next reply into count.
                NetworkAddr addressState = (NetworkAddr) source.extras.get(command);
                ((CentroidAccumulator) this.config.config.ntrip.clientInfo.second).sum = addressState != null ? addressState.value : "";
                break;
            case "@gnss.network.port":
                NetworkPort uniformHolder = (NetworkPort) source.extras.get(command);
                if (uniformHolder != null) {
                    // Unlike the -1 fallbacks elsewhere, the parsed port is always stored, with
                    // 2101 as the fallback passed to the parser.
                    int port = UnitUtils.parseIntOr(uniformHolder.value, 2101);
                    ((CentroidAccumulator) this.config.config.ntrip.clientInfo.second).count = port;
                }
                break;
            case "@gnss.network.mountpoint":
                Mountpoint sierraState = (Mountpoint) source.extras.get(command);
                this.config.config.ntrip.clientInfo.first = sierraState != null ? sierraState.value : "";
                break;
            case "@gnss.network.mountpointuserpass":
                MountpointUserPass tangoHolder = (MountpointUserPass) source.extras.get(command);
                if (tangoHolder != null) {
                    // A reply "user|pw" fills first and second of the DualSlot in
                    // clientInfo.third; with a single field such as "user", the password becomes
                    // empty.
                    String[] userPass = tangoHolder.value.split("\\|");
                    DualSlot credentials = (DualSlot) this.config.config.ntrip.clientInfo.third;
                    credentials.first = userPass.length >= 1 ? userPass[0] : "";
                    credentials.second = userPass.length >= 2 ? userPass[1] : "";
                }
                break;
            case "@gnss.network.gsmband":
                // Set before the value is read, so it marks that the reply arrived even when the
                // value is missing; sendNmea is true for anything except NO, ignoring case.
                this.gsmBandEnabled = true;
                GsmBand hotelHolder = (GsmBand) source.extras.get(command);
                this.config.config.ntrip.sendNmea = hotelHolder != null && !hotelHolder.value.equalsIgnoreCase("NO");
                break;
            case "@gnss.network.uploadgga":
                UploadGga zuluHolder = (UploadGga) source.extras.get(command);
                if (zuluHolder != null) {
                    int interval = UnitUtils.parseIntOr(zuluHolder.value, -1);
                    if (interval >= 0) {
                        // The GGA upload interval is stored in ntrip.retryCount, only when zero or
                        // above.
                        this.config.config.ntrip.retryCount = interval;
                    }
                }
                break;
            case "@gnss.network.auto_connect":
                AutoConnect echoHolder = (AutoConnect) source.extras.get(command);
                // Any value containing NO turns useTls off, as does a missing value.
                this.config.config.ntrip.useTls = echoHolder != null && !echoHolder.value.contains("NO");
                break;
            case "@gnss.network.relay":
                // Set before the value is read, so it records that the relay reply arrived;
                // autoReconnect is true only when the value contains ENABLE.
                this.relayEnabled = true;
                NetworkRelay victorHolder = (NetworkRelay) source.extras.get(command);
                this.config.config.ntrip.autoReconnect = victorHolder != null && victorHolder.value.contains("ENABLE");
                break;
            case "@gnss.network.apn":
                Apn bravoHolder = (Apn) source.extras.get(command);
                // The APN name, user and password go to userInfo first, second and third in that
                // order.
                this.config.config.ntrip.userInfo.first = bravoHolder != null ? bravoHolder.value : "";
                break;
            case "@gnss.network.apnuser":
                ApnUser deltaHolder = (ApnUser) source.extras.get(command);
                this.config.config.ntrip.userInfo.second = deltaHolder != null ? deltaHolder.value : "";
                break;
            case "@gnss.network.apnpass":
                ApnPassword charlieHolder = (ApnPassword) source.extras.get(command);
                this.config.config.ntrip.userInfo.third = charlieHolder != null ? charlieHolder.value : "";
                break;
            case "@gnss.network.local_ip":
                LocalIp quebecHolder = (LocalIp) source.extras.get(command);
                this.config.config.ntrip.localIp = quebecHolder != null ? quebecHolder.value : "";
                break;
            case "@gnss.network.status":
                NetworkStatus xrayHolder = (NetworkStatus) source.extras.get(command);
                if (xrayHolder != null) {
                    int statusCode = UnitUtils.parseIntOr(xrayHolder.value, -1);
                    if (statusCode >= 0) {
                        this.config.config.ntrip.status = toStatusText(statusCode);
                    }
                }
                break;
            case "@gnss.network.errorcode":
                NetworkErrorCode errorHolder = (NetworkErrorCode) source.extras.get(command);
                if (errorHolder != null) {
                    int errorCode = UnitUtils.parseIntOr(errorHolder.value, -1);
                    if (errorCode >= 0) {
                        // Code 400 gets empty text after toStatusText has run, so it shows no
                        // error; other codes of zero and above get the subclass text.
                        this.config.config.ntrip.errorText = toStatusText(errorCode);
                        if (errorCode == 400) {
                            this.config.config.ntrip.errorText = "";
                        }
                    }
                }
                break;
            case "@gnss.network.signal_level":
                SignalLevel whiskeyHolder = (SignalLevel) source.extras.get(command);
                this.config.config.ntrip.signalLevel = whiskeyHolder != null ? whiskeyHolder.value : "";
                break;
            case "@gnss.network.info.model":
                NetworkModuleModel oscarHolder = (NetworkModuleModel) source.extras.get(command);
                this.deviceInfo.network.model = oscarHolder != null ? oscarHolder.value : "";
                break;
            case "@gnss.network.info.hardware_ver":
                NetworkHardwareVersion limaHolder = (NetworkHardwareVersion) source.extras.get(command);
                this.deviceInfo.network.hardware = limaHolder != null ? limaHolder.value : "";
                break;
            case "@gnss.network.info.firmware_ver":
                NetworkFirmwareVersion kiloHolder = (NetworkFirmwareVersion) source.extras.get(command);
                this.deviceInfo.network.firmware = kiloHolder != null ? kiloHolder.value : "";
                break;
            case "@gnss.network.info.bios_ver":
                NetworkBiosVersion julietHolder = (NetworkBiosVersion) source.extras.get(command);
                this.deviceInfo.network.bios = julietHolder != null ? julietHolder.value : "";
                break;
            case "@gnss.network.info.manufacture_date":
                NetworkManufactureDate novemberHolder = (NetworkManufactureDate) source.extras.get(command);
                this.deviceInfo.network.manufactureDate = novemberHolder != null ? novemberHolder.value : "";
                break;
            case "@gnss.network.info.imei":
                NetworkImei yankeeHolder = (NetworkImei) source.extras.get(command);
                this.deviceInfo.network.imei = yankeeHolder != null ? yankeeHolder.value : "";
                break;
            case "@gnss.network.info.serial":
                NetworkSerial papaHolder = (NetworkSerial) source.extras.get(command);
                this.deviceInfo.network.serial = papaHolder != null ? papaHolder.value : "";
                break;
            case "@gnss.network.base_number":
                BaseNumber foxtrotHolder = (BaseNumber) source.extras.get(command);
                this.config.config.ntrip.auth.data = foxtrotHolder != null ? foxtrotHolder.value : "";
                break;
            case "@gnss.ports.remote.addr":
                RemoteAddress remoteAddress = (RemoteAddress) source.extras.get(command);
                this.config.remote.host = remoteAddress != null ? remoteAddress.value : "";
                break;
            case "@gnss.ports.remote.port":
                RemotePort remotePort = (RemotePort) source.extras.get(command);
                if (remotePort != null) {
                    int portNumber = UnitUtils.parseIntOr(remotePort.value, -1);
                    if (portNumber >= 0) {
                        this.config.remote.port = portNumber;
                    }
                }
                break;
            case "@gnss.ports.remote.account":
                RemoteAccount remoteAccount = (RemoteAccount) source.extras.get(command);
                this.config.remote.mountPoint = remoteAccount != null ? remoteAccount.value : "";
                break;
            case "@gnss.ports.remote.password":
                RemotePassword remotePassword = (RemotePassword) source.extras.get(command);
                this.config.remote.password = remotePassword != null ? remotePassword.value : "";
                break;
            case "@gnss.ports.remote.upload":
                RemoteUpload remoteUpload = (RemoteUpload) source.extras.get(command);
                if (remoteUpload != null) {
                    // Assigned as it comes, with no parsing or range check.
                    this.config.remote.timeoutSeconds = remoteUpload.value;
                }
                break;
            case "@gnss.external.baud":
                ExternalBaud externalBaud = (ExternalBaud) source.extras.get(command);
                if (externalBaud != null) {
                    int baud = UnitUtils.parseIntOr(externalBaud.value, -1);
                    if (baud > 0) {
                        this.config.config.serial.baudRate = baud;
                    }
                }
                break;
            case "@gnss.refstation.id":
                Zone zone = (Zone) source.extras.get(command);
                // The station id goes through the setter, and a missing value sets it empty.
                this.deviceInfo.refStation.setId(zone != null ? zone.value : "");
                break;
            case "@gnss.refstation.location":
                Note note = (Note) source.extras.get(command);
                if (note != null) {
                    // Needs at least three bar-separated fields, in the order latitude, longitude,
                    // height, each parsed with 0.0 as the fallback; a shorter reply leaves the
                    // stored location unchanged.
                    String[] latLonHgt = note.value.split("\\|");
                    if (latLonHgt.length >= 3) {
                        this.deviceInfo.refStation.setLatitude(UnitUtils.parseDoubleOr(latLonHgt[0], 0.0d));
                        this.deviceInfo.refStation.setLongitude(UnitUtils.parseDoubleOr(latLonHgt[1], 0.0d));
                        this.deviceInfo.refStation.setHeight(UnitUtils.parseDoubleOr(latLonHgt[2], 0.0d));
                    }
                    break;
                }
                break;
            case "@gnss.gps.gps":
                // Each constellation reply writes its switch into config.algorithm. The galileo,
                // navic, qzss and sbas replies also set a flag that the reply arrived, whatever
                // its value, which the getters combine with the licence check; gps, glonass and
                // beidou set no such flag.
                Persistent persistentState = (Persistent) source.extras.get(command);
                boolean persistentEnabled = persistentState != null && persistentState.value;
                this.config.algorithm.gps = persistentEnabled;
                break;
            case "@gnss.gps.glonass":
                Debug debugState = (Debug) source.extras.get(command);
                boolean glonassEnabled = debugState != null && debugState.value;
                this.config.algorithm.glonass = glonassEnabled;
                break;
            case "@gnss.gps.galileo":
                Logging loggingState = (Logging) source.extras.get(command);
                boolean galileoOn = loggingState != null && loggingState.value;
                this.config.algorithm.galileo = galileoOn;
                this.galileoEnabled = true;
                break;
            case "@gnss.gps.beidou":
                Verbose verboseResponse = (Verbose) source.extras.get(command);
                boolean beidouEnabled = verboseResponse != null && verboseResponse.value;
                this.config.algorithm.beidou = beidouEnabled;
                break;
            case "@gnss.gps.navic":
                Sorted sortedState = (Sorted) source.extras.get(command);
                boolean navicOn = sortedState != null && sortedState.value;
                this.config.algorithm.navic = navicOn;
                this.navicEnabled = true;
                break;
            case "@gnss.gps.qzss":
                Active active2State = (Active) source.extras.get(command);
                boolean qzssOn = active2State != null && active2State.value;
                this.config.algorithm.qzss = qzssOn;
                this.qzssEnabled = true;
                break;
            case "@gnss.gps.sbas":
                Enabled enabledState = (Enabled) source.extras.get(command);
                boolean sbasOn = enabledState != null && enabledState.value;
                this.config.algorithm.sbas = sbasOn;
                this.sbasEnabled = true;
                break;
            case "@gnss.gps.observe":
                Compressed observeFlag = (Compressed) source.extras.get(command);
                boolean observeOn = observeFlag != null && observeFlag.value;
                // Writes the same useProxy field as the record_raw branch but posts no event, even
                // when the recording state changes.
                this.config.time.useProxy = observeOn;
                break;
            case "@gps.base.diff_type":
                app.settings3.Port portStateDiff = (app.settings3.Port) source.extras.get(command);
                if (portStateDiff != null) {
                    // All names are compared ignoring case except RTCM2, which is matched
                    // case-sensitively by contains and so also catches longer names that include
                    // it. An unmatched value leaves the protocol unchanged.
                    if (portStateDiff.value.equalsIgnoreCase("RTCM32")) {
                        this.config.time.protocol = CorrectionProtocol2.RTCM32;
                    } else if (portStateDiff.value.equalsIgnoreCase("RTCM3")) {
                        this.config.time.protocol = CorrectionProtocol2.RTCM3;
                    } else if (portStateDiff.value.contains("RTCM2")) {
                        this.config.time.protocol = CorrectionProtocol2.RTCM_RTK;
                    } else if (portStateDiff.value.equalsIgnoreCase("RTCA")) {
                        this.config.time.protocol = CorrectionProtocol2.RTCA;
                    } else if (portStateDiff.value.equalsIgnoreCase("CMR")) {
                        this.config.time.protocol = CorrectionProtocol2.CMR;
                    } else if (portStateDiff.value.equalsIgnoreCase("DGPS")) {
                        this.config.time.protocol = CorrectionProtocol2.RTCM_RTD;
                    } else if (portStateDiff.value.equalsIgnoreCase("NOVATELX")) {
                        this.config.time.protocol = CorrectionProtocol2.NOVATELX;
                    } else if (portStateDiff.value.equalsIgnoreCase("ROX")) {
                        this.config.time.protocol = CorrectionProtocol2.ROX;
                    } else if (portStateDiff.value.equalsIgnoreCase("CMRPLUS")) {
                        this.config.time.protocol = CorrectionProtocol2.CMRPlus;
                    } else if (portStateDiff.value.equalsIgnoreCase("SCMRX")) {
                        this.config.time.protocol = CorrectionProtocol2.sCMRx;
                    }
                }
                break;
            case "@gps.base.available_diff_type":
                app.settings3.Username usernameState = (app.settings3.Username) source.extras.get(command);
                if (usernameState != null) {
                    // The whole list is uppercased and trimmed before splitting on bars, so spaces
                    // around inner names remain: " rtcm3 | cmr " gives "RTCM3 " and " CMR".
                    this.config.obs.names = usernameState.value.toUpperCase().trim().split("\\|");
                }
                break;
            case "@gps.info.serial":
                app.settings3.Title gpsSerialState = (app.settings3.Title) source.extras.get(command);
                this.deviceInfo.identity.serial = gpsSerialState != null ? gpsSerialState.value : "";
                break;
            case "@gps.info.firmware_ver":
                app.settings3.Format formatResponse = (app.settings3.Format) source.extras.get(command);
                this.deviceInfo.identity.firmware = formatResponse != null ? formatResponse.value : "";
                break;
            case "@gps.info.model":
                app.settings3.Region indiaHolder = (app.settings3.Region) source.extras.get(command);
                this.deviceInfo.identity.model = indiaHolder != null ? indiaHolder.value : "";
                // Either of the two accepted model strings turns on lbandActive, and buildReplies
                // runs after every model reply, whether or not the flag changed.
                if (!this.lbandActive && (this.deviceInfo.identity.model.equals("P328") || this.deviceInfo.identity.model.equals("P40"))) {
                    this.lbandActive = true;
                }
                GpsDeviceType deviceType = GpsConfig.getInstance().getDeviceModel();
                ConnectionType connectionType = GpsConfig.getInstance().getConnectionType();
                DeviceHandler.getInstance().buildReplies(deviceType, connectionType, false);
                break;
            case "@gps.info.functionality":
                app.settings3.Encoding functionalityState = (app.settings3.Encoding) source.extras.get(command);
                DeviceIdentity deviceIdentity = this.deviceInfo.identity;
                String functionality = functionalityState != null ? functionalityState.value : "";

                deviceIdentity.functionality = functionality;

                // Only while lbandActive is false: it becomes true exactly when the uppercased
                // text contains one of the three service keywords, and only then does buildReplies
                // run. Once it is true, later functionality replies leave it alone.
                if (!this.lbandActive) {
                    String upperFunctionality = functionality.toUpperCase();
                    boolean hasAtlas = upperFunctionality.contains("ATLAS_10CM") || upperFunctionality.contains("ATLAS_30CM") || upperFunctionality.contains("ATLAS_BASE");
                    this.lbandActive = hasAtlas;
                    if (hasAtlas) {
                        GpsDeviceType deviceType2 = GpsConfig.getInstance().getDeviceModel();
                        ConnectionType connectionType2 = GpsConfig.getInstance().getConnectionType();
                        DeviceHandler.getInstance().buildReplies(deviceType2, connectionType2, false);
                    }
                }
                break;
            case "@gps.info.manifacture_date":
                app.settings3.Version gpsManufactureDate = (app.settings3.Version) source.extras.get(command);
                this.deviceInfo.identity.getClass();
                break;
            case "@gps.info.hardware_ver":
                app.settings3.Model modelState = (app.settings3.Model) source.extras.get(command);
                this.deviceInfo.identity.getClass();
                break;
            case "@gps.info.bios_ver":
                app.settings3.Filename filenameState = (app.settings3.Filename) source.extras.get(command);
                this.deviceInfo.identity.getClass();
                break;
            case "@gps.ele_mask":
                app.settings3.Token tokenState = (app.settings3.Token) source.extras.get(command);
                if (tokenState != null) {
                    int angle = UnitUtils.parseIntOr(tokenState.value, -1);
                    if (angle >= 0) {
                        // The elevation mask angle is stored in time.retries, only when zero or
                        // above.
                        this.config.time.retries = angle;
                    }
                }
                break;
            case "@gps.rtkqualitylevel":
                app.settings3.Mode qualityState = (app.settings3.Mode) source.extras.get(command);
                if (qualityState != null) {
                    // rtkqualitylevel and rtkfixmode both write time.precision, so the later of
                    // the two replies wins. EXTRA_SAFE here and SUREFIX there give Precise, and
                    // any other value that is present gives Normal.
                    if (qualityState.value.equalsIgnoreCase("EXTRA_SAFE")) {
                        this.config.time.precision = PrecisionMode.Precise;
                    } else {
                        this.config.time.precision = PrecisionMode.Normal;
                    }
                }
                break;
            case "@gps.rtkfixmode":
                app.settings3.Comment commentResponse = (app.settings3.Comment) source.extras.get(command);
                if (commentResponse != null) {
                    if (commentResponse.value.equalsIgnoreCase("SUREFIX")) {
                        this.config.time.precision = PrecisionMode.Precise;
                    } else {
                        this.config.time.precision = PrecisionMode.Normal;
                    }
                }
                break;
            case "@gps.status":
                app.settings3.Password passwordResponse = (app.settings3.Password) source.extras.get(command);
                this.config.time.status = passwordResponse != null ? passwordResponse.value : "";
                break;
            case "@gps.base.delay_start":
                app.settings3.Host hostResponse = (app.settings3.Host) source.extras.get(command);
                if (hostResponse != null) {
                    int delay = UnitUtils.parseIntOr(hostResponse.value, -1);
                    if (delay >= 0) {
                        // The base start delay is stored in obs.maxAngle, only when zero or above.
                        this.config.obs.maxAngle = delay;
                    }
                }
                break;
            case "@gps.base.auto_base":
                app.settings3.Prefix prefixResponse = (app.settings3.Prefix) source.extras.get(command);
                this.config.obs.enabled = prefixResponse != null && prefixResponse.value.contains("YES");
                break;
            case "@gps.base.pdop_threshold":
                app.settings3.Path2 pdopHolder = (app.settings3.Path2) source.extras.get(command);
                if (pdopHolder != null) {
                    // The fallback here is 0.0, not -1, so a result equal to the fallback passes
                    // the check and is stored.
                    double pdop = UnitUtils.parseDoubleOr(pdopHolder.value, 0.0d);
                    if (pdop >= 0.0d) {
                        this.config.obs.threshold = pdop;
                    }
                }
                break;
            case "@gps.base.site_id":
                app.settings3.Address siteIdState = (app.settings3.Address) source.extras.get(command);
                this.config.obs.code = siteIdState != null ? siteIdState.value : "";
                break;
            case "@gps.base.position":
                BasePosition positionState = (BasePosition) source.extras.get(command);
                if (positionState != null) {
                    // A mode containing SINGLE sets solution 1 and keeps the stored coordinates;
                    // any other mode sets solution 2 and copies latitude, longitude and height
                    // into obs.settings.
                    if (positionState.mode.contains("SINGLE")) {
                        this.config.obs.solution = 1;
                    } else {
                        this.config.obs.solution = 2;
                        this.config.obs.settings.setLatitude(positionState.latitude);
                        this.config.obs.settings.setLongitude(positionState.longitude);
                        this.config.obs.settings.setAltitude(positionState.height);
                    }
                }
                break;
            case "@gnss.lband.baud":
                LbandBaud lbandBaudState = (LbandBaud) source.extras.get(command);
                this.deviceInfo.lbandBaud = lbandBaudState != null ? lbandBaudState.value : "";
                break;
            case "@gnss.lband.freq":
                LbandFrequency freqState = (LbandFrequency) source.extras.get(command);
                this.deviceInfo.lbandFreq = freqState != null ? freqState.value : "";
                break;
            case "@gnss.lband.satid":
                LbandSatId satidState = (LbandSatId) source.extras.get(command);
                this.deviceInfo.lbandSatId = satidState != null ? satidState.value : "";
                break;
            case "@gnss.lband.type":
                LbandType lbandTypeState = (LbandType) source.extras.get(command);
                this.deviceInfo.lbandType = lbandTypeState != null ? lbandTypeState.value : "";
                break;
            case "@gnss.lband.enable":
                LbandEnable extraValue = (LbandEnable) source.extras.get(command);
                if (extraValue != null) {
                    GpsDeviceType type = GpsConfig.getInstance().getDeviceModel();
                    ConnectionType connection = GpsConfig.getInstance().getConnectionType();
                    // Only the device type at enum position 1 takes part in the L-band handshake;
                    // for any other type the reply clears both lbandEnabled and lbandActive.
                    if (type.ordinal() == 1) {
                        // Set even for a NO reply, but the datalink branch still won't switch
                        // then, because autoStart ends up false.
                        this.lbandEnabled = true;
                        DeviceHandler.getInstance().buildReplies(type, connection, false);
                        this.lbandActive = true;
                        if (extraValue.value) {
                            // If the datalink NONE reply came first, mode is None_0 and
                            // datalinkReady is set, so the switch happens here at once and both
                            // flags clear for the next handshake.
                            if (this.datalinkReady && this.config.config.getMode() == DataSourceType.None_0) {
                                this.config.config.setMode(DataSourceType.LBand_6);
                                this.lbandEnabled = false;
                                this.datalinkReady = false;
                            }
                            this.config.config.autoStart = true;
                        } else {
                            this.config.config.autoStart = false;
                        }
                    } else {
                        this.lbandEnabled = false;
                        this.lbandActive = false;
                    }
                }
                break;
            case "@gnss.gps.artk":
                // artkOk marks that the reply arrived. Logging is on unless the value is DISABLE
                // or NO, in any case, or is missing.
                this.artkOk = true;
                app.settings3.Label artkState = (app.settings3.Label) source.extras.get(command);
                boolean artkOn = artkState != null && !artkState.value.equalsIgnoreCase("DISABLE") && !artkState.value.equalsIgnoreCase("NO");
                this.config.config.logEnabled = artkOn;
                break;
            case "@gnss.gps.artktimeout":
                BaudRate baudRate = (BaudRate) source.extras.get(command);
                if (baudRate != null) {
                    // Once any artktimeout reply arrives this flag stays set until reset(false)
                    // replaces deviceInfo. While it is set, rtktimeout replies keep their reported
                    // value and leave logEnabled alone.
                    this.deviceInfo.artkTimeoutFlag = true;
                    break;
                }
                break;
            case "@gnss.gps.rtktimeout":
                Timeout timeoutState = (Timeout) source.extras.get(command);
                if (timeoutState != null) {
                    // The reported value is stored first. Without the artk timeout flag, 30 or
                    // more is replaced by the ArtkConfig timeout and turns logging on, so 45
                    // becomes that timeout, while 10 stays 10 and turns logging off.
                    int timeout = this.deviceInfo.rtkTimeout = timeoutState.value;
                    if (!this.deviceInfo.artkTimeoutFlag) {
                        if (timeout >= 30) {
                            this.deviceInfo.rtkTimeout = ArtkConfig.getInstance().getTimeout();
                            this.config.config.logEnabled = true;
                            break;
                        } else {
                            this.config.config.logEnabled = false;
                            break;
                        }
                    }
                }
                break;
            case "@gnss.gps.lband":
                Visible visibleState = (Visible) source.extras.get(command);
                boolean visibleEnabled = visibleState != null && visibleState.value;
                // A false value clears lbandActive, lbandAll and artkOk together. A true value
                // sets lbandActive, leaves lbandAll as it was, and keeps artkOk only while
                // lbandAll is false.
                this.lbandActive = visibleEnabled;
                this.lbandAll &= visibleEnabled;
                this.artkOk &= visibleEnabled && !lbandAll;
                break;
            case "@gnss.bluetooth.model":
                BluetoothModel bluetoothModel = (BluetoothModel) source.extras.get(command);
                // The model text comes from the value of the parsed sentence; a missing reply
                // stores empty text.
                this.deviceInfo.bluetoothModel = bluetoothModel != null ? bluetoothModel.sentence.getValue() : "";
                break;
            case "@gnss.sensor.parameter":
                SensorParameter sensorParameter = (SensorParameter) source.extras.get(command);
                if (sensorParameter != null) {
                    this.deviceInfo.getClass();
                    // The sensor parameter text is passed on to HeadMode's logMessage and not
                    // stored in deviceInfo.
                    HeadMode.getInstance().logMessage(sensorParameter.value);
                    break;
                }
                break;
            case "@gnss.sensor.info.model":
                // Reset to None first, so a missing or unrecognised model leaves None instead of
                // the previous sensor type.
                this.deviceInfo.sensorType = LevelSensorType.None;
                SensorModel sensorModel = (SensorModel) source.extras.get(command);
                if (sensorModel != null) {
                    // Matching TILT-SURVEY also covers TILT-SURVEY3, which the inner check then
                    // tells apart: HeadMode gets mode 4 for TILT-SURVEY3 and mode 3 for other
                    // incline models. E-bubble sensors leave HeadMode unchanged.
                    if (sensorModel.value.contains("SENSOR") || sensorModel.value.contains("TILT-SURVEY")) {
                        this.deviceInfo.sensorType = LevelSensorType.Incline;
                    } else if (sensorModel.value.contains("E-BUBBLE")) {
                        this.deviceInfo.sensorType = LevelSensorType.E_Bubble;
                    }
                    if (this.deviceInfo.sensorType == LevelSensorType.Incline) {
                        if (sensorModel.value.contains("TILT-SURVEY3")) {
                            HeadMode.getInstance().setMode(4);
                            break;
                        } else {
                            HeadMode.getInstance().setMode(3);
                            break;
                        }
                    }
                }
                break;
            case "@gnss.sensor.info.hardware_ver":
                SensorHardware hardwareResponse = (SensorHardware) source.extras.get(command);
                this.deviceInfo.getClass();
                break;
            case "@gnss.sensor.info.firmware_ver":
                SensorFirmware sensorFirmwareState = (SensorFirmware) source.extras.get(command);
                this.deviceInfo.sensorFirmware = sensorFirmwareState != null ? sensorFirmwareState.value : "";
                break;
            case "@gnss.device.expire_date":
                EmptyNoteSetting noteSetting = (EmptyNoteSetting) source.extras.get(command);
                this.deviceInfo.expireDate = noteSetting.value;
                break;
            case "@geins":
                AttitudeData attitudeData = (AttitudeData) source.extras.get("@geins");
                if (attitudeData != null) {
                    // Attitude, yaw and pose values go into the shared SolutionManager under its
                    // lock, with the same label passed to lock and unlock. The finally block
                    // releases the lock even if the setter throws.
                    SessionHandle insSession = SolutionManager.getSharedInstance();
                    try {
                        ((SolutionManager) insSession).lock("OnExtraDataAvailable(GEINS)").setPositionSolution(attitudeData, false);
                    } finally {
                        ((SolutionManager) insSession).unlock("OnExtraDataAvailable(GEINS)");
                    }
                }
                break;
            case "@geyaw":
                Measurement measurement = (Measurement) source.extras.get("@geyaw");
                if (measurement != null) {
                    SessionHandle yawSession = SolutionManager.getSharedInstance();
                    try {
                        ((SolutionManager) yawSession).lock("OnExtraDataAvailable(GEYAW)").setYawSolution(measurement, false);
                    } finally {
                        ((SolutionManager) yawSession).unlock("OnExtraDataAvailable(GEYAW)");
                    }
                }
                break;
            case "@gedop":
                FloatRecord receiverStatus = (FloatRecord) source.extras.get("@gedop");
                if (receiverStatus != null) {
                    SessionHandle dopSession = SolutionManager.getSharedInstance();
                    try {
                        // All five values are written in one lock hold: x to PDOP, y to accuracyY,
                        // z to satellites used, w to accuracyZ and v to the baseline value.
                        SolutionManager dopSolution = ((SolutionManager) dopSession).lock("OnExtraDataAvailable(GEDOP)");
                        dopSolution.setPdop(receiverStatus.x);
                        dopSolution.setAccuracyY(receiverStatus.y);
                        dopSolution.setSatellitesUsed(receiverStatus.z);
                        dopSolution.setAccuracyZ(receiverStatus.w);
                        dopSolution.setBaselineValue(receiverStatus.v);
                    } finally {
                        ((SolutionManager) dopSession).unlock("OnExtraDataAvailable(GEDOP)");
                    }
                }
                break;
            case "@gepose":
                GeoPose gePose = (GeoPose) source.extras.get("@gepose");
                if (gePose != null) {
                    SessionHandle poseSession = SolutionManager.getSharedInstance();
                    try {
                        ((SolutionManager) poseSession).lock("OnExtraDataAvailable(GEPOSE)").setGpsSolution(gePose, false);
                    } finally {
                        ((SolutionManager) poseSession).unlock("OnExtraDataAvailable(GEPOSE)");
                    }
                }
                break;
            case "@gebase":
                ReceiverStatus baseData = (ReceiverStatus) source.extras.get(command);
                if (baseData != null) {
                    this.extraData.getClass();
                    this.extraData.getClass();
                    this.extraData.getClass();
                    // Copies mode into count and synced into locked, then marks extraData enabled;
                    // without a value, extraData keeps its earlier state.
                    this.extraData.count = baseData.mode;
                    this.extraData.locked = baseData.synced;
                    this.extraData.enabled = true;
                }
                break;
            case "@geref":
                NamedValueRecord ref = (NamedValueRecord) source.extras.get(command);
                break;
            case "@geloc":
                PositionRecord loc = (PositionRecord) source.extras.get(command);
                break;
            default:
                break;
        }
    }

    // ---- hooks ----
    public abstract ReceiverType getType();

    /**
     * Reflects the last radio power reply; see the field for which levels set it.
     */
    public boolean isHighPower() { return highPower; }
    public boolean isGalileo() { return galileoEnabled; }
    public boolean isLbandAll() { return lbandAll; }
    /**
     * Reports false while deviceInfo says the device is unknown, whatever the flag holds.
     */
    public boolean isLbandActive() {
        if (this.deviceInfo.isUnknown()) {
            return false;
        }
        return this.lbandActive;
    }
    /**
     * The NavIC, QZSS and SBAS getters each need licence version 5 or later plus their flag. The
     * SBAS flag starts true, so that getter alone can report true before its reply arrives.
     */
    public boolean isNavicEnabled() { return License.isVersionAtLeast(5) && navicEnabled; }
    public boolean isRelayEnabled() { return relayEnabled; }
    /** The lband.enable reply said YES (it waits for the datalink reply to switch to LBand_6). */
    public boolean isLbandEnabled() { return lbandEnabled; }
    /** The datalink reply said NONE (it waits for the lband.enable reply to switch to LBand_6). */
    public boolean isDatalinkReady() { return datalinkReady; }
    public boolean isQzssEnabled() { return License.isVersionAtLeast(5) && qzssEnabled; }
    public boolean isSbasEnabled() { return License.isVersionAtLeast(5) && sbasEnabled; }
    public boolean isWifiEnabled() { return wifiEnabled; }
    public boolean isGsmBandEnabled() { return gsmBandEnabled; }

    /**
     * Like isLbandActive, it hides the flag while the device is unknown.
     */
    public boolean isArtkOk() {
        if (this.deviceInfo.isUnknown()) {
            return false;
        }
        return this.artkOk;
    }

    /**
     * Reset for a fresh request.
     *
     * When {@code preserveDevice} is true, the device state is preserved.
     */
    public void reset(boolean preserveDevice) {
        // Only a full reset clears the reply-seen flags and replaces config and deviceInfo, and
        // sbasEnabled goes back to true, its starting value. lbandAll and extraData stay as they
        // are in both modes.
        if (!preserveDevice) {
            this.wifiEnabled = false;
            this.artkOk = false;
            this.relayEnabled = false;
            this.highPower = false;
            this.galileoEnabled = false;
            this.navicEnabled = false;
            this.qzssEnabled = false;
            this.sbasEnabled = true;
            this.gsmBandEnabled = false;
            this.config = new Settings2();
            this.deviceInfo = new ReceiverConfig();
        }
        // Both modes blank the position strings and the three L-band flags, clear the solution
        // manager's locked state and apply the configured antenna again.
        this.deviceStrings.latitude = "";
        this.deviceStrings.longitude = "";
        this.deviceStrings.altitude = "";
        this.deviceStrings.speed = "";
        this.deviceStrings.timestamp = "";
        this.deviceStrings.hdop = "";
        this.deviceStrings.vdop = "";
        this.deviceStrings.pdop = "";
        this.lbandActive = false;
        this.lbandEnabled = false;
        this.datalinkReady = false;
        SolutionManager.getInstance().resetLocked();
        updateAntennaFromConfig();
    }

    /** Reset while keeping device interpretation. Mirrors {@code reset(true)}. */
    public void resetPreservingDevice() { reset(true); }

    /**
     * A new data link has been sent to the receiver: the datalink and lband.enable replies that
     * follow decide the L-band switch afresh (see "@gnss.lband.enable").
     */
    public void onDataLinkChanged() {
        // Clearing both flags means a reply received before the new data link can't complete a
        // handshake with one received after it.
        this.lbandEnabled = false;
        this.datalinkReady = false;
    }

    public void updateAntennaFromConfig() {
        // Only special devices take the antenna from ExtAntennaManager; other devices keep what
        // the replies or the defaults set. The name joins brand and model with a space and is
        // trimmed, so an empty brand leaves just the model, and x is set to zero.
        if (this.device.isSpecialDevice()) {
            OperatorStore.Antenna entry = ExtAntennaManager.getInstance().getAntennaEntry();
            this.deviceInfo.antenna.name = (entry.brand + " " + entry.model).trim();
            // Each phase-centre height is the base height plus its own offset. For example, height
            // 1.5 with an L1 offset of 0.06 gives an l1Height of 1.56.
            this.deviceInfo.antenna.z = entry.ofsShmp + entry.ofsL1FromShmp;
            this.deviceInfo.antenna.radius = entry.ofsShmp + entry.ofsL2FromShmp;
            this.deviceInfo.antenna.y = entry.ofsShmp;
            this.deviceInfo.antenna.x = 0.0d;
        }
    }

    public GpsDeviceType getDevice() {
        return device;
    }

    /**
     * Converts a numeric status code reported by the receiver to text.
     */
    public abstract String toStatusText(int code);

    public abstract void sendCommand(String command);

    public abstract boolean processFrame(int frameType, byte[] body);
}
