/*
 * Extends the NMEA parser with '@'- and '#'-prefixed sentences. Each tag registered under '@' gets
 * its own handler, and '@GNSS' goes through GnssSentenceHandler. That handler reads a GET or SET
 * verb and a dotted command name from the data, then dispatches through commandTable, which maps
 * the name's hash to the handlers registered for it. onCheckStart checks '@' sentences against a
 * CRC-8 of '@tag,data', lets '#BESTPOSA' through, and hands anything still rejected to the
 * superclass check. The constructor fills commandTable once, and registerAllSentences adds the
 * top-level handlers after the superclass ones.
 */
package com.bratania.stxgnsscore.nmeaparser;

import java.util.HashMap;

import app.gnss.handlers.GpsAutoBaseSentenceHandler;
import app.gnss.handlers.GpsAvailableDiffTypeSentenceHandler;
import app.gnss.handlers.GpsArtkSentenceHandler;
import app.gnss.handlers.GpsArtkTimeoutSentenceHandler;
import app.gnss.handlers.GpsBaseDelayStartSentenceHandler;
import app.gnss.handlers.GpsBaseDiffTypeSentenceHandler;
import app.gnss.handlers.GpsBasePdopThresholdHandler;
import app.gnss.handlers.GpsBasePositionHandler;
import app.gnss.handlers.GpsBaseSiteIdHandler;
import app.gnss.handlers.GpsBeidouHandler;
import app.gnss.handlers.NoOpSentenceHandler;
import app.gnss.handlers.GpsEleMaskHandler;
import app.gnss.handlers.GpsGalileoHandler;
import app.gnss.handlers.GpsGlonassHandler;
import app.gnss.handlers.GpsGpsHandler;
import app.gnss.handlers.GpsInfoBiosVerHandler;
import app.gnss.handlers.GpsInfoFirmwareVerHandler;
import app.gnss.handlers.GpsInfoFunctionalityHandler;
import app.gnss.handlers.GpsInfoHardwareVerHandler;
import app.gnss.handlers.GpsInfoManufactureDateHandler;
import app.gnss.handlers.GpsInfoModelHandler;
import app.gnss.handlers.GpsInfoSerialHandler;
import app.gnss.handlers.GpsLbandHandler;
import app.gnss.handlers.GpsNavicHandler;
import app.gnss.handlers.GpsObserveHandler;
import app.gnss.handlers.GpsQzssHandler;
import app.gnss.handlers.GpsRtkFixModeSentenceHandler;
import app.gnss.handlers.GpsRtkQualityLevelSentenceHandler;
import app.gnss.handlers.GpsRtkTimeoutSentenceHandler;
import app.gnss.handlers.GpsSbasSentenceHandler;
import app.gnss.handlers.GpsStatusHandler;
import app.gnss.handlers.RefStationIdSentenceHandler;
import app.gnss.handlers.RefStationLocationSentenceHandler;
import app.gnss.network.AtNetworkAddrHandler;
import app.gnss.network.AtNetworkApnHandler;
import app.gnss.network.AtNetworkApnPassHandler;
import app.gnss.network.AtNetworkApnUserHandler;
import app.gnss.network.AtNetworkAutoConnectHandler;
import app.gnss.network.AtNetworkBaseNumberHandler;
import app.gnss.network.AtNetworkBaudHandler;
import app.gnss.network.AtNetworkErrorCodeHandler;
import app.gnss.network.AtNetworkGsmBandHandler;
import app.gnss.network.AtNetworkInfoBiosVerHandler;
import app.gnss.network.AtNetworkInfoFirmwareVerHandler;
import app.gnss.network.AtNetworkInfoImeiHandler;
import app.gnss.network.AtNetworkInfoManufactureDateHandler;
import network.AtNetworkInfoHardwareVerHandler;
import app.gnss.network.AtNetworkInfoSerialHandler;
import app.gnss.network.AtNetworkLocalIpHandler;
import app.gnss.network.AtNetworkModeHandler;
import app.gnss.network.AtNetworkMountpointHandler;
import app.gnss.network.MountPointUserPassHandler;
import app.gnss.network.PortHandler;
import app.gnss.network.RelayHandler;
import app.gnss.network.SignalLevelHandler;
import app.gnss.network.NetworkStatusHandler;
import app.gnss.network.UploadGgaHandler;
import app.gnss.remote.RemoteAccountSentenceHandler;
import app.gnss.remote.RemoteAddrSentenceHandler;
import app.gnss.remote.RemotePortSentenceHandler;
import app.gnss.remote.RemoteUploadSentenceHandler;
import app.bluetooth.BluetoothModelSentenceHandler;
import app.radio.AvailableModeHandler;
import app.radio.BaudHandler;
import app.radio.ChannelSpacingHandler;
import app.radio.ChannelHandler;
import app.radio.FreqLowerLimitHandler;
import app.radio.FrequencyHandler;
import app.radio.FreqUpperLimitHandler;
import app.radio.BiosVersionHandler;
import app.radio.FirmwareVersionHandler;
import app.radio.HardwareVersionHandler;
import app.radio.ManufactureDateHandler;
import radio.ModelHandler;
import radio.SerialHandler;
import app.radio.ModeHandler;
import app.radio.PowerHandler;
import app.radio.StatusHandler;
import app.text.NativeString;
import app.text.NativeStringPool;
import nmea.CalibrateSentenceHandler;
import nmea.FirmwareVersionSentenceHandler;
import nmea.HardwareVersionSentenceHandler;
import nmea.ModelSentenceHandler;
import nmea.ParameterSentenceHandler;
import nmea.SensorSentenceHandler;
import nmea.handlers.AntennaHL1Handler;
import nmea.handlers.AntennaHL2Handler;
import nmea.handlers.AntennaHHandler;
import nmea.handlers.AntennaRHandler;
import nmea.handlers.AntennaTypeHandler;
import nmea.handlers2.GebaseSentenceHandler;
import nmea.handlers2.GedopSentenceHandler;
import nmea.handlers2.GeinsSentenceHandler;
import nmea.handlers2.GelocSentenceHandler;
import nmea.handlers2.GeposeSentenceHandler;
import nmea.handlers2.GerefSentenceHandler;
import nmea.handlers2.GesnrSentenceHandler;
import nmea.handlers2.GevcvSentenceHandler;
import nmea.handlers2.GeyawSentenceHandler;
import text.StringFormat;
import ui.AntHeightHandler;
import ui.AntMeasureHandler;
import ui.AutoRecordHandler;
import ui.AvailableDatalinkHandler;
import ui.AvailableModelHandler;
import ui.AvailableNetmodeHandler;
import ui.AvailableSysmodeHandler;
import ui.BatteryIdHandler;
import ui.BiosVerSentenceHandler;
import ui.CurDatalinkHandler;
import ui.CurLanguageHandler;
import ui.CurNetworkSentenceHandler;
import ui.DeviceStatusSentenceHandler;
import ui.EnableTtsSentenceHandler;
import ui.EnableWifiSentenceHandler;
import ui.ExpireDateSentenceHandler;
import ui.FirmwareVerSentenceHandler;
import ui.GpsBoardSentenceHandler;
import ui.HardwareVerSentenceHandler;
import ui.LogListHandler;
import ui.ManufactureDateSentenceHandler;
import ui.McuVersionHandler;
import ui.OsVersionHandler;
import ui.PowerLevelHandler;
import ui.PowerSourceHandler;
import ui.RecordCutAngleHandler;
import ui.RecordIntervalHandler;
import ui.RecordModeHandler;
import ui.RecordPdopThresholdHandler;
import ui.RecordPointNameHandler;
import ui.RecordStatusHandler;
import ui.RegOptionHandler;
import ui.RtkRecordRawHandler;
import ui.RtkStatusHandler;
import ui.WifiAvailableModeSentenceHandler;
import ui.WifiClientIpSentenceHandler;
import ui.WifiListSentenceHandler;
import ui.WifiModeSentenceHandler;
import ui.WifiPassSentenceHandler;
import ui.WifiScanListSentenceHandler;
import ui.WifiSsidSentenceHandler;
import ui.WifiStatusSentenceHandler;
import external.ExternalBaudHandler;
import lband.LbandBaudHandler;
import lband.LbandEnableHandler;
import lband.LbandFreqHandler;
import lband.LbandSatIdHandler;
import lband.LbandTypeHandler;

public class GnssParser extends NmeaParser {

    /**
     * One CRC-8 engine per parser, used by onCheckStart to check '@' sentences.
     */
    private final Crc8Calc crc = new Crc8Calc();
    /**
     * Maps the hash of a command name to every handler registered under a name with that hash.
     * Names that collide share a list, and findCommand tells them apart by their text.
     */
    protected HashMap<Integer, HandlerList> commandTable;

    public GnssParser(String name) {
        // This name is later compared with DEMO in onCheckStart to skip CRC checks.
        super(name);
        // Slots 0 and 1 take '@' and '#' as extra start characters. onCheckStart tells them apart
        // by the delimiter it receives.
        setCustomStart(0, '@');
        setCustomStart(1, '#');
        // Must be created before the registerCommand calls below, because the field has no
        // initializer and registerCommand reads it.
        commandTable = new HashMap<>(127);

        // Each command name gets its own handler instance unless grouped below. The name is field
        // 1 of an '@GNSS' GET or SET sentence.
        registerCommand("SENSOR.INFO.MODEL", new ModelSentenceHandler());
        registerCommand("SENSOR.INFO.HARDWARE_VER", new HardwareVersionSentenceHandler());
        registerCommand("SENSOR.INFO.FIRMWARE_VER", new FirmwareVersionSentenceHandler());
        registerCommand("SENSOR.PARAMETER", new ParameterSentenceHandler());
        {
            // One CalibrateSentenceHandler instance serves all sixteen names in this block, so any
            // state it holds is shared across them. Dispatch passes the matched HandlerEntry,
            // whose sentenceText tells the handler which name arrived.
            CalibrateSentenceHandler calibrate;
            registerCommand("SENSOR.CALIBRATE.INFO", calibrate = new CalibrateSentenceHandler());
            registerCommand("SENSOR.CALIBRATE.LEVEL", calibrate);
            registerCommand("SENSOR.CALIBRATE.POLE", calibrate);
            registerCommand("SENSOR.CALIBRATE.FINISH", calibrate);
            registerCommand("SENSOR.CALIBRATE.CAL_STATE", calibrate);
            registerCommand("SENSOR.CALIBRATE.DEBUG", calibrate);
            registerCommand("SENSOR.CALIBRATE.POS_THRESHOLD", calibrate);
            registerCommand("SENSOR.CALIBRATE.HRMS_THRESHOLD", calibrate);
            // Names outside SENSOR.CALIBRATE also go to the same calibrate handler.
            registerCommand("SENSOR.LEVER_ARM", calibrate);
            registerCommand("SENSOR.INS_STATUS", calibrate);
            registerCommand("SENSOR.MAG_INFO", calibrate);
            registerCommand("SENSOR.POLE_LEN", calibrate);
            registerCommand("SENSOR.INSTALL_ANGLE.FACTORY", calibrate);
            registerCommand("SENSOR.INSTALL_ANGLE.POLE", calibrate);
            registerCommand("SENSOR.ORIENTATION", calibrate);
            registerCommand("SENSOR.INS_BAUD", calibrate);
        }
        // Registered so that GPS.COMMAND finds an entry in findCommand instead of being dropped as
        // unknown.
        registerCommand("GPS.COMMAND", new NoOpSentenceHandler());

        registerCommand("DEVICE.AVAILABLE_MODEL", new AvailableModelHandler());
        // ui.ModelHandler and ui.SerialHandler are fully qualified because the simple names
        // ModelHandler and SerialHandler are imported from the radio package and used for
        // RADIO.INFO below.
        registerCommand("DEVICE.INFO.MODEL", new ui.ModelHandler());
        registerCommand("DEVICE.INFO.SERIAL", new ui.SerialHandler());
        // DEVICE.INFO.* here and GPS.INFO.*, RADIO.INFO.* and NETWORK.INFO.* below are separate
        // names with separate handlers. The same field asked of a different unit therefore reaches
        // a different class.
        registerCommand("DEVICE.ENABLE_TTS", new EnableTtsSentenceHandler());
        registerCommand("DEVICE.ENABLE_WIFI", new EnableWifiSentenceHandler());
        registerCommand("DEVICE.POWER_LEVEL", new PowerLevelHandler());
        registerCommand("DEVICE.INFO.HARDWARE_VER", new HardwareVerSentenceHandler());
        registerCommand("DEVICE.INFO.BIOS_VER", new BiosVerSentenceHandler());
        registerCommand("DEVICE.INFO.FIRMWARE_VER", new FirmwareVerSentenceHandler());
        registerCommand("DEVICE.INFO.MANUFACTURE_DATE", new ManufactureDateSentenceHandler());
        registerCommand("DEVICE.INFO.GPSBOARD", new GpsBoardSentenceHandler());
        registerCommand("DEVICE.INFO.OS_VER", new OsVersionHandler());
        registerCommand("DEVICE.INFO.MCU_VER", new McuVersionHandler());
        registerCommand("DEVICE.EXPIRE_DATE", new ExpireDateSentenceHandler());
        registerCommand("DEVICE.STATUS", new DeviceStatusSentenceHandler());
        registerCommand("DEVICE.CUR_DATALINK", new CurDatalinkHandler());
        registerCommand("DEVICE.CUR_LANGUAGE", new CurLanguageHandler());
        registerCommand("DEVICE.AVAILABLE_DATALINK", new AvailableDatalinkHandler());
        registerCommand("DEVICE.AVAILABLE_SYSMODE", new AvailableSysmodeHandler());
        registerCommand("DEVICE.POWER_SOURCE", new PowerSourceHandler());
        registerCommand("DEVICE.ANT_HEIGHT", new AntHeightHandler());
        registerCommand("DEVICE.ANT_MEASURE", new AntMeasureHandler());
        registerCommand("DEVICE.RECORD.STATUS", new RecordStatusHandler());
        registerCommand("DEVICE.RECORD.MODE", new RecordModeHandler());
        registerCommand("DEVICE.RECORD.CUTANGLE", new RecordCutAngleHandler());
        registerCommand("DEVICE.RECORD.INTERVAL", new RecordIntervalHandler());
        registerCommand("DEVICE.RECORD.POINTNAME", new RecordPointNameHandler());
        registerCommand("DEVICE.RECORD.PDOP_THRESHOLD", new RecordPdopThresholdHandler());
        registerCommand("DEVICE.RECORD.AUTO_REC", new AutoRecordHandler());
        registerCommand("DEVICE.RTK.RECORD_RAW", new RtkRecordRawHandler());
        registerCommand("DEVICE.LOGLIST", new LogListHandler());
        registerCommand("DEVICE.RTK.STATUS", new RtkStatusHandler());
        registerCommand("DEVICE.BATTERY_ID", new BatteryIdHandler());
        registerCommand("DEVICE.WIFI.MODE", new WifiModeSentenceHandler());
        registerCommand("DEVICE.WIFI.SSID", new WifiSsidSentenceHandler());
        registerCommand("DEVICE.WIFI.PASS", new WifiPassSentenceHandler());
        registerCommand("DEVICE.WIFI.CLIENTIP", new WifiClientIpSentenceHandler());
        registerCommand("DEVICE.WIFI.STATUS", new WifiStatusSentenceHandler());
        registerCommand("DEVICE.WIFI.SCANLIST", new WifiScanListSentenceHandler());
        registerCommand("DEVICE.CUR_NETWORK", new CurNetworkSentenceHandler());
        registerCommand("DEVICE.AVAILABLE_NETMODE", new AvailableNetmodeHandler());
        registerCommand("DEVICE.WIFI.AVAILABLE_MODE", new WifiAvailableModeSentenceHandler());
        registerCommand("DEVICE.WIFI.LIST", new WifiListSentenceHandler());
        registerCommand("DEVICE.REG_OPTION", new RegOptionHandler());

        // Antenna and GPS
        registerCommand("ANTENNA.TYPE", new AntennaTypeHandler());
        registerCommand("ANTENNA.R", new AntennaRHandler());
        registerCommand("ANTENNA.H", new AntennaHHandler());
        registerCommand("ANTENNA.HL1", new AntennaHL1Handler());
        registerCommand("ANTENNA.HL2", new AntennaHL2Handler());
        // GPS.LBAND and the LBAND.* names further down are distinct keys with distinct handlers.
        registerCommand("GPS.LBAND", new GpsLbandHandler());
        registerCommand("GPS.OBSERVE", new GpsObserveHandler());
        registerCommand("GPS.INFO.SERIAL", new GpsInfoSerialHandler());
        registerCommand("GPS.INFO.MODEL", new GpsInfoModelHandler());
        registerCommand("GPS.INFO.HARDWARE_VER", new GpsInfoHardwareVerHandler());
        registerCommand("GPS.INFO.BIOS_VER", new GpsInfoBiosVerHandler());
        registerCommand("GPS.INFO.FIRMWARE_VER", new GpsInfoFirmwareVerHandler());
        registerCommand("GPS.INFO.MANUFACTURE_DATE", new GpsInfoManufactureDateHandler());
        registerCommand("GPS.INFO.FUNCTIONALITY", new GpsInfoFunctionalityHandler());
        registerCommand("GPS.BASE.POSITION", new GpsBasePositionHandler());

        registerCommand("GPS.BASE.AVAILABLE_DIFF_TYPE", new GpsAvailableDiffTypeSentenceHandler());
        registerCommand("GPS.BASE.DIFF_TYPE", new GpsBaseDiffTypeSentenceHandler());
        registerCommand("GPS.BASE.SITE_ID", new GpsBaseSiteIdHandler());
        registerCommand("GPS.BASE.PDOP_THRESHOLD", new GpsBasePdopThresholdHandler());
        registerCommand("GPS.BASE.DELAY_START", new GpsBaseDelayStartSentenceHandler());
        registerCommand("GPS.BASE.AUTO_BASE", new GpsAutoBaseSentenceHandler());
        registerCommand("GPS.ELE_MASK", new GpsEleMaskHandler());
        registerCommand("GPS.STATUS", new GpsStatusHandler());
        registerCommand("GPS.RTKQUALITYLEVEL", new GpsRtkQualityLevelSentenceHandler());
        registerCommand("GPS.RTKFIXMODE", new GpsRtkFixModeSentenceHandler());
        // One handler per constellation name. Adding a constellation takes its own registerCommand
        // line here.
        registerCommand("GPS.GPS", new GpsGpsHandler());
        registerCommand("GPS.GLONASS", new GpsGlonassHandler());
        registerCommand("GPS.SBAS", new GpsSbasSentenceHandler());
        registerCommand("GPS.BEIDOU", new GpsBeidouHandler());
        registerCommand("GPS.GALILEO", new GpsGalileoHandler());
        registerCommand("GPS.NAVIC", new GpsNavicHandler());
        registerCommand("GPS.QZSS", new GpsQzssHandler());
        registerCommand("GPS.REFSTATION.LOCATION", new RefStationLocationSentenceHandler());
        registerCommand("GPS.REFSTATION.ID", new RefStationIdSentenceHandler());
        registerCommand("GPS.RTKTIMEOUT", new GpsRtkTimeoutSentenceHandler());
        registerCommand("GPS.ARTKTIMEOUT", new GpsArtkTimeoutSentenceHandler());
        registerCommand("GPS.ARTK", new GpsArtkSentenceHandler());

        // SerialHandler and ModelHandler here are the radio-package classes from the imports, not
        // the ui ones used for DEVICE.INFO.
        registerCommand("RADIO.INFO.SERIAL", new SerialHandler());
        registerCommand("RADIO.INFO.MODEL", new ModelHandler());
        registerCommand("RADIO.INFO.HARDWARE_VER", new HardwareVersionHandler());
        registerCommand("RADIO.INFO.BIOS_VER", new BiosVersionHandler());
        registerCommand("RADIO.INFO.FIRMWARE_VER", new FirmwareVersionHandler());
        registerCommand("RADIO.INFO.MANUFACTURE_DATE", new ManufactureDateHandler());
        registerCommand("RADIO.BAUD", new BaudHandler());
        registerCommand("RADIO.MODE", new ModeHandler());
        registerCommand("RADIO.STATUS", new StatusHandler());
        registerCommand("RADIO.FREQUENCY", new FrequencyHandler());
        registerCommand("RADIO.CHANNEL_SPACING", new ChannelSpacingHandler());
        registerCommand("RADIO.FREQ_UPPER_LIMIT", new FreqUpperLimitHandler());
        registerCommand("RADIO.FREQ_LOWER_LIMIT", new FreqLowerLimitHandler());
        registerCommand("RADIO.CHANNEL", new ChannelHandler());
        registerCommand("RADIO.POWER", new PowerHandler());
        registerCommand("RADIO.AVAILABLE_MODE", new AvailableModeHandler());

        registerCommand("NETWORK.INFO.SERIAL", new AtNetworkInfoSerialHandler());
        // This handler is imported from the network package, unlike its neighbours from
        // app.gnss.network.
        registerCommand("NETWORK.INFO.HARDWARE_VER", new AtNetworkInfoHardwareVerHandler());
        registerCommand("NETWORK.INFO.BIOS_VER", new AtNetworkInfoBiosVerHandler());
        registerCommand("NETWORK.INFO.FIRMWARE_VER", new AtNetworkInfoFirmwareVerHandler());
        registerCommand("NETWORK.INFO.MANUFACTURE_DATE", new AtNetworkInfoManufactureDateHandler());
        registerCommand("NETWORK.INFO.IMEI", new AtNetworkInfoImeiHandler());
        registerCommand("NETWORK.STATUS", new NetworkStatusHandler());
        registerCommand("NETWORK.BAUD", new AtNetworkBaudHandler());
        registerCommand("NETWORK.SIGNAL_LEVEL", new SignalLevelHandler());
        registerCommand("NETWORK.MODE", new AtNetworkModeHandler());
        registerCommand("NETWORK.ADDR", new AtNetworkAddrHandler());
        registerCommand("NETWORK.PORT", new PortHandler());
        registerCommand("NETWORK.BASE_NUMBER", new AtNetworkBaseNumberHandler());
        registerCommand("NETWORK.APN", new AtNetworkApnHandler());
        registerCommand("NETWORK.APNUSER", new AtNetworkApnUserHandler());
        registerCommand("NETWORK.APNPASS", new AtNetworkApnPassHandler());
        registerCommand("NETWORK.MOUNTPOINT", new AtNetworkMountpointHandler());
        registerCommand("NETWORK.MOUNTPOINTUSERPASS", new MountPointUserPassHandler());
        registerCommand("NETWORK.UPLOADGGA", new UploadGgaHandler());
        registerCommand("NETWORK.AUTO_CONNECT", new AtNetworkAutoConnectHandler());
        registerCommand("NETWORK.ERRORCODE", new AtNetworkErrorCodeHandler());
        registerCommand("NETWORK.LOCAL_IP", new AtNetworkLocalIpHandler());
        registerCommand("NETWORK.RELAY", new RelayHandler());
        registerCommand("NETWORK.GSMBAND", new AtNetworkGsmBandHandler());

        // 外部设备
        registerCommand( "EXTERNAL.BAUD", new ExternalBaudHandler());

        // 蓝牙
        registerCommand("BLUETOOTH.MODEL", new BluetoothModelSentenceHandler());

        // L波段
        registerCommand("LBAND.ENABLE", new LbandEnableHandler());
        registerCommand("LBAND.FREQ", new LbandFreqHandler());
        registerCommand("LBAND.BAUD", new LbandBaudHandler());
        registerCommand("LBAND.SATID", new LbandSatIdHandler());
        registerCommand("LBAND.TYPE", new LbandTypeHandler());

        registerCommand("PORTS.REMOTE.ADDR", new RemoteAddrSentenceHandler());
        registerCommand("PORTS.REMOTE.PORT", new RemotePortSentenceHandler());
        registerCommand("PORTS.REMOTE.ACCOUNT", new RemoteAccountSentenceHandler());
        registerCommand("PORTS.REMOTE.UPLOAD", new RemoteUploadSentenceHandler());
    }

    @Override
    protected void registerAllSentences() {
        super.registerAllSentences();
        // GnssSentenceHandler is an inner class, so it reaches this parser's commandTable through
        // findCommand.
        registerSentence('@', "GNSS", new GnssSentenceHandler());
        registerSentence('@', "GEVCV", new GevcvSentenceHandler());
        registerSentence('@', "GESNR", new GesnrSentenceHandler());
        registerSentence('@', "GEDOP", new GedopSentenceHandler());
        registerSentence('@', "GELOC", new GelocSentenceHandler());
        registerSentence('@', "GEBASE", new GebaseSentenceHandler());
        registerSentence('@', "GEREF", new GerefSentenceHandler());
        registerSentence('@', "GEPOSE", new GeposeSentenceHandler());
        registerSentence('@', "GEYAW", new GeyawSentenceHandler());
        registerSentence('@', "GEINS", new GeinsSentenceHandler());
        registerSentence('$', "SENSOR", new SensorSentenceHandler());
    }

    /**
     * Accepts a sentence if any of three checks passes, tried in order: the CRC-8 check for '@',
     * the BESTPOSA exemption for '#', then the superclass check.
     */
    @Override
    public boolean onCheckStart(char delimiter, int customIndex, NativeString tag, NativeString data, int sequence, int checksum) {
        boolean valid = false;
        // Only '@' sentences are CRC-checked here. Every other delimiter starts with valid false.
        if( delimiter == '@' ) {
            // check CRC
            if( name.equals("DEMO") ) {
                valid = true;
            }
            else {
                // The CRC input is rebuilt from tag and data. For tag GNSS and data
                // GET,GPS.STATUS, the bytes hashed are those of '@GNSS,GET,GPS.STATUS', encoded
                // with the platform default charset.
                byte[] input = StringFormat.format("@%s,%s", tag, data).getBytes();
                int calc = crc.calc(input);
                valid = calc == checksum;
            }
        }

        if( !valid ) {
            if( delimiter == '#' && tag.startsWith("BESTPOSA") ) { // NovAtel BESTPOSA log is accepted without CRC check
                valid = true;
            }
        }

        // A sentence accepted above never reaches the superclass check. Anything still invalid,
        // including an '@' sentence whose CRC failed, gets the superclass verdict.
        if (!valid) valid = super.onCheckStart(delimiter, customIndex, tag, data, sequence, checksum);
        return valid;
    }

    /**
     * Finds the bucket for id, then compares each entry's text with command, so id must come from
     * the same hash((char) 0) that registerCommand uses. Returns null when there is no bucket or
     * no text match.
     */
    protected HandlerEntry findCommand(int id, String command) {
        HandlerList list = commandTable.get(id);
        if (list == null) {
            return null;
        }
        // If a name was registered twice, whichever entry the loop meets first is returned.
        for (HandlerEntry h : list.handlers) {
            if (h.sentenceText.contentEquals(command)) {
                return h;
            }
        }
        return null;
    }

    /**
     * Hashes command with a pooled NativeString and appends a HandlerEntry to that hash's list.
     * Registering a name again adds a second entry instead of replacing the first.
     */
    protected void registerCommand(String command, SentenceParser handler) {
        // The string comes from a shared pool and goes back in finally, even when hashing or
        // insertion throws.
        NativeString hasher = NativeStringPool.getInstance().obtainFromString(command, "RegAtGNSSHandler()");
        try {
            int id = hasher.hash((char) 0);
            HandlerList list = commandTable.get(id);
            if (list == null) {
                // Buckets are created on first use, so commandTable holds only hashes that have at
                // least one registered name.
                list = new HandlerList(id);
                commandTable.put(id, list);
            }
            // The entry stores id, a zero delimiter, the command text and the handler. findCommand
            // later matches on that text.
            list.handlers.add(new HandlerEntry(id, (char) 0, command, handler));
        } catch (Exception e) {
            // Exceptions pass through unchanged, so a failed registration makes the constructor
            // fail.
            throw e;
        } finally {
            hasher.recycle();
        }
    }

    protected class GnssSentenceHandler implements SentenceParser {
        /**
         * For example, data whose field 0 is SET and field 1 is GPS.ELE_MASK gives a hash that
         * selects the bucket and text that selects GpsEleMaskHandler. That handler is called with
         * the same tag and data, and with type as extra.
         */
        @Override
        public void parseSentence(NmeaParserCallbacks caller, HandlerEntry handler, NativeString tag, NativeString data, Object extra, ParserState mode) {
            NativeStringPool pool = NativeStringPool.getInstance();
            // Both scratch strings come from the pool and are released in finally, in reverse
            // order, after dispatch returns. A command handler should not rely on the type object
            // it receives as extra beyond its own call.
            NativeString type = pool.obtain();
            // This local name shadows the parser's name field, which onCheckStart compares with
            // DEMO.
            NativeString name = pool.obtain();
            try {
                // A sentence missing field 0 or field 1 is dropped without calling any handler.
                // The finally block still releases both strings.
                if (!extractField(data, type, 0, null) || !extractField(data, name, 1, null)) {
                    return;
                }
                // Verbs other than GET and SET are ignored, as are names with no registered
                // handler.
                if (type.contentEquals("GET") || type.contentEquals("SET")) {
                    // The name is hashed with the same (char) 0 argument as in registerCommand;
                    // otherwise lookups would miss every bucket.
                    HandlerEntry command = findCommand(name.hash((char) 0), name.getValue());
                    if (command != null) {
                        // Passing type as extra lets the command handler tell GET from SET. Tag
                        // and data are passed unchanged, so the handler sees the whole sentence.
                        command.sentenceParser.parseSentence(caller, command, tag, data, type, mode);
                    }
                }
            } catch (Exception e) {
                // Handler exceptions are printed and do not propagate out of parseSentence.
                e.printStackTrace();
            } finally {
                name.release("AtGNSSSentenceHandler.ProcessSentence() #2");
                type.release("AtGNSSSentenceHandler.ProcessSentence() #1");
            }
        }
    }

}
