/*
 * Parses text replies from a receiver into shared state: config, deviceInfo and the NetworkParams
 * fields. It also starts or stops the NTRIP client whenever a reported data link is decoded.
 * sendCommand is the single entry point. It recognises a $GPXXX identity sentence, a SOUTH,ALL,
 * network parameter line, and '@' replies whose fifth comma field is OK; those replies are
 * dispatched on the command name in the fourth field. Each decoded data link is written with
 * setMode, then read back with getMode and passed to applyDataLink. toStatusText turns a numeric
 * receiver code into a localized message, and processFrame accepts no binary frame.
 */
package gnss.receiver;

import com.bratania.base.UnitUtils;
import com.bratania.cube.config.NtripConfig;
import com.bratania.cube.config.NtripSettings;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;

import app.ntrip.NtripClient;
import app.io.DisconnectReason;
import app.gnss2.CorrectionProtocol;
import app.gnss2.DataSourceType;
import app.gnss2.DualSlot;
import app.gnss2.CentroidAccumulator;
import app.activity.AppHelper;

/**
 * Handler that reports itself as ReceiverType.South_SIC_v2 and works on text only. The config and
 * deviceInfo fields it fills are not declared here, so they come from ReceiverBase.
 */
public class SouthCommandHandler extends ReceiverBase {

    /**
     * The device type is only handed to ReceiverBase; this class declares no fields of its own.
     */
    public SouthCommandHandler(GpsDeviceType deviceType) {
        super(deviceType);
    }

    /**
     * Fixed type tag that does not depend on the device type given to the constructor.
     */
    @Override
    public ReceiverType getType() {
        return ReceiverType.South_SIC_v2;
    }

    /**
     * Returns false for every head and buffer, so no binary frame is consumed here; all parsing
     * happens on text in sendCommand.
     */
    @Override
    public boolean processFrame(int head, byte[] buffer) {
        return false;
    }

    /**
     * Starts or stops the NTRIP client to match a data link mode. Only SentByFieldControllerApp_4
     * can start a connection. Every other mode disconnects a connected client with reason
     * Programmatic.
     */
    private void applyDataLink(DataSourceType value) {
        NtripClient ntrip = NtripClient.getInstance();
        if (DataSourceType.SentByFieldControllerApp_4 == value) {
            NtripSettings ntripSettings = NtripConfig.getInstance();
            // Connects only when the saved settings allow auto-connect and no session is open. An
            // already connected client is left as it is, even if the saved settings differ. With
            // auto-connect off, this mode does nothing.
            if (ntripSettings.isAutoConnect() && !ntrip.isConnected()) {
                // configure must run before connect so the new session uses the saved mode, host,
                // port, credentials, mountpoint and GGA delay.
                ntrip.configure(
                        ntripSettings.getConnectMode(),
                        ntripSettings.getIp(),
                        ntripSettings.getPort(),
                        ntripSettings.getUsername(),
                        ntripSettings.getPassword(),
                        ntripSettings.getMountpoint(),
                        ntripSettings.getGgaDelay());
                ntrip.connect();
            }
        } else {
            // The disconnect is skipped when no session is open, so repeated non-app modes change
            // nothing.
            if (ntrip.isConnected())
                ntrip.disconnect(DisconnectReason.Programmatic);
        }

    }

    /**
     * Despite its name, this parses a reply text and updates state; it writes nothing to the
     * receiver. A $GPXXX sentence of 30 or more characters is handled and returns early. A line
     * containing SOUTH,ALL, is parsed and then still goes on to the '@' section. Any other text
     * goes straight to the '@' section, which returns quietly unless the reply is well formed.
     */
    @Override
    public void sendCommand(String text) {

        // indexOf finds $GPXXX anywhere in the text, not only at its start.
        if (text.indexOf("$GPXXX") != -1) {

            // Initial brand, reported when the board string matches neither OEM keyword; it is the
            // same constant chosen for OEM_C boards.
            GnssBrand gnssBrand = GnssBrand._Beidou_2;

            // Shorter sentences fall through to the '@' response parsing below
            if (text.length() >= 30) {
                // Sixteen comma fields are split out. Those used are 1 model, 3 serial, 5 board, 6
                // data link, 8 firmware, 9 work mode, 11 radio channel index, and 12 to 15 antenna
                // values.
                String[] info = new String[16];
                for (int i = 0; i < 16; i++)
                    info[i] = splitField(text, i, ",");

                // The last field carries the checksum after '*'. Keeping only the part before it,
                // e.g. 1234*7F becomes 1234, lets it parse as a number. The star is escaped
                // because the delimiter is used as a pattern.
                info[15] = splitField(info[15], 0, "\\*");

                //设备工作模式
                if (info[9].equalsIgnoreCase("ROVER"))
                    config.version = 3;
                else if (info[9].equalsIgnoreCase("BASE"))
                    config.version = 2;
                else
                    config.version = 1;

                //设备版型
                deviceInfo.gpsBoard = info[5];
                // Both the underscore and hyphen spellings are accepted. OEM_T is tested first, so
                // a board string naming both gets the OEM_T brand. onCommand is called exactly
                // once on every path.
                if (deviceInfo.gpsBoard.contains("OEM_T") || deviceInfo.gpsBoard.contains("OEM-T")) {
                    gnssBrand = GnssBrand._Trimble_1;
                    DeviceHandler.getInstance().onCommand(gnssBrand);
                } else if (deviceInfo.gpsBoard.contains("OEM_C") || deviceInfo.gpsBoard.contains("OEM-C")) {
                    gnssBrand = GnssBrand._Beidou_2;
                    DeviceHandler.getInstance().onCommand(gnssBrand);
                } else
                    DeviceHandler.getInstance().onCommand(gnssBrand);

                // Antenna fields arrive as integers in steps of 0.0001, so a field of 1500 becomes
                // 0.15.
                deviceInfo.antenna.x = UnitUtils.parseDouble(info[12]) * 0.0001d;
                deviceInfo.antenna.y = UnitUtils.parseDouble(info[13]) * 0.0001d;
                // z is stored relative to y. With field 13 = 500 and field 14 = 2000, y is 0.05
                // and z is 0.2 - 0.05 = 0.15. This is why y must be assigned before this line.
                deviceInfo.antenna.z = UnitUtils.parseDouble(info[14]) * 0.0001d - deviceInfo.antenna.y;
                // radius is offset by y in the same way, so a field of 3000 with y = 0.05 gives
                // 0.25.
                deviceInfo.antenna.radius = UnitUtils.parseDouble(info[15]) * 0.0001d - deviceInfo.antenna.y;

                //数据链路
                if (info[6].indexOf("RADIO") != -1 || info[6].indexOf("UHF") != -1)
                    config.config.setMode(DataSourceType.UHFRadio_2);
                else if (info[6].indexOf("NET") != -1
                        || info[6].indexOf("GPRS") != -1
                        || info[6].indexOf("CDMA") != -1
                        || info[6].indexOf("VRS") != -1
                        || info[6].indexOf("NETWORK") != -1)
                    config.config.setMode(DataSourceType.DeviceInternalNetwork_1);
                else if (info[6].equalsIgnoreCase("EXT"))
                    config.config.setMode(DataSourceType.ExternalSerialPort_3);
                else if (info[6].equalsIgnoreCase("BLUETOOTH") || info[6].equalsIgnoreCase("BLUE"))
                    config.config.setMode(DataSourceType.SentByFieldControllerApp_4);
                else if (info[6].equalsIgnoreCase("DUAL"))
                    config.config.setMode(DataSourceType.DUAL_5);
                else
                    config.config.setMode(DataSourceType.UHFRadio_2);

                //Apply data link
                applyDataLink(config.config.getMode());

                // Only take codes of at least 8 characters
                if (info[3].length() >= 8)
                    deviceInfo.serial = info[3];

                // Firmware and model are stored with no length check, unlike the serial, which is
                // kept only when it has at least 8 characters.
                deviceInfo.firmware = info[8];
                deviceInfo.model = info[1];

                //当前差分电台序号
                config.config.rtcm.retryCount = UnitUtils.parseInt(info[11]);

                // A parsed identity sentence stops here, so its text is never also tried as an '@'
                // reply.
                return;
            }
        } else if (text.indexOf("SOUTH,ALL,") != -1) {
            // Skipping the four characters of ALL, makes values start at the data link field; e.g.
            // SOUTH,ALL,NET,apn,... gives values NET,apn,...
            int pos = text.indexOf("ALL,");
            if (pos != -1) {
                String values = text.substring(pos + 4);
                // DataLink
                String dataLink = splitField(values, 0, ",");
                // Fields 0 to 3 are copied into NetworkParams as raw strings, without validation.
                NetworkParams.dataLink = dataLink;

                // AccessPointName
                String apn = splitField(values, 1, ",");
                NetworkParams.apn = apn;

                // UserName
                String userName = splitField(values, 2, ",");
                NetworkParams.userName = userName;

                // Password
                String password = splitField(values, 3, ",");
                NetworkParams.password = password;

                // RTK correction mode
                String rtkCorrectionMode = splitField(values, 4, ",");
                // Only the three listed correction modes change the protocol; any other value
                // leaves ntrip.type as it was.
                if (rtkCorrectionMode.equalsIgnoreCase("MODEGSM"))
                    config.config.ntrip.type = CorrectionProtocol.GSM_1;
                else if (rtkCorrectionMode.equalsIgnoreCase("MODEGPRS"))
                    config.config.ntrip.type = CorrectionProtocol.NTRIP_3;
                else if (rtkCorrectionMode.equalsIgnoreCase("MODECDMA"))
                    config.config.ntrip.type = CorrectionProtocol.NTRIP_3;

                // RTK connect mode
                String rtkConnectMode = splitField(values, 5, ",");
                // Connect mode is applied after correction mode and writes the same field, so a
                // match here wins: MODEGSM followed by MODESOUTH ends as Custom_4. Substring tests
                // also match values with extra text around the keyword.
                if (rtkConnectMode.indexOf("MODESOUTH") != -1)
                    config.config.ntrip.type = CorrectionProtocol.Custom_4;
                else if (rtkConnectMode.indexOf("MODEVRS") != -1)
                    config.config.ntrip.type = CorrectionProtocol.NTRIP_3;
                else if (rtkConnectMode.indexOf("MODENTRIP") != -1)
                    config.config.ntrip.type = CorrectionProtocol.NTRIP_3;

                // RTK/MSS IP
                String ip = splitField(values, 6, ",");
                ((CentroidAccumulator) config.config.ntrip.clientInfo.second).sum = ip;

                // RTK/MSS Port
                String port = splitField(values, 7, ",");
                ((CentroidAccumulator) config.config.ntrip.clientInfo.second).count = UnitUtils.parseInt(port);

                // Mount Point
                String mountPoint = splitField(values, 8, ",");
                // The mountpoint goes to clientInfo.first. The IP and parsed port went into the
                // CentroidAccumulator cast from clientInfo.second. If that object is of another
                // type, the cast throws ClassCastException.
                config.config.ntrip.clientInfo.first = mountPoint;

                // Dual Slot
                String dualSlot = splitField(values, 9, ",");
                // The dual slot field holds two parts separated by ':', so A:B stores A as first
                // and B as second in the DualSlot cast from clientInfo.third.
                String dualSlot1 = splitField(dualSlot, 0, ":");
                ((DualSlot) config.config.ntrip.clientInfo.third).first = dualSlot1;
                String dualSlot2 = splitField(dualSlot, 1, ":");
                ((DualSlot) config.config.ntrip.clientInfo.third).second = dualSlot2;

                // UHF
                splitField(values, 10, ",");

                // UHF Channel
                String uhfChannel = splitField(values, 11, ",");

                // FH System
                String fhSystem = splitField(values, 12, ",");
                // Frequency hopping system, protocol and ID are stored as unparsed text.
                config.config.ntrip.frequencyHopping.system = fhSystem;

                // FH Protocol
                String fhProtocol = splitField(values, 13, ",");
                config.config.ntrip.frequencyHopping.protocol = fhProtocol;

                // FH ID
                String fhID = splitField(values, 14, ",");
                config.config.ntrip.frequencyHopping.id = fhID;

                // DNS1
                String dns1 = splitField(values, 15, ",");
                // DNS servers come from fields 15 and 16 and are stored as text.
                NetworkParams.dns1 = dns1;

                // DNS2
                String dns2 = splitField(values, 16, ",");
                NetworkParams.dns2 = dns2;

                // Internet Mode
                String internetMode = splitField(values, 17, ",");

                // TCP Mode
                String tcpMode = splitField(values, 18, ",");
                // TCP mode is field 18. Field 19 is skipped, and auto IP comes from field 20.
                NetworkParams.tcpMode = tcpMode;

                // AutoIp
                String autoIp = splitField(values, 20, ",");
                NetworkParams.autoIp = autoIp;
            }
        }


        // Every path that did not return reaches this point, including SOUTH,ALL, lines. Text with
        // no '@' ends processing here.
        int pos1 = text.indexOf('@');
        if (pos1 == -1)
            return;

        // Dropping everything before '@' makes field indexes count from the '@' token, so field 3
        // is the command and field 4 the result.
        text = text.substring(pos1);

        // Get the command name
        String cmd = splitField(text, 3, ",");
        // Replies with no command name are ignored.
        if (cmd == null || cmd.isEmpty())
            return;

        // CheckOK
        String checkOK = splitField(text, 4, ",");
        // Only successful replies update state. Any result other than exactly OK, including
        // lowercase ok, returns with no change.
        if (checkOK == null || !checkOK.equals("OK"))
            return;

        // A reply without a checksum star is dropped even when its result is OK.
        int pos2 = text.indexOf("*");
        if (pos2 == -1)
            return;

        // data keeps everything before the star, header fields included, which is why values are
        // read from field 5 on. Example: @a,b,c,RADIO.CUR_CHANNEL,OK,7*hh gives data ending in ,7,
        // and field 5 is 7.
        String data = text.substring(0, pos2);
        // The channel number is stored in rtcm.retryCount, the same field filled from field 11 of
        // the identity sentence.
        if (cmd.equals("RADIO.CUR_CHANNEL")) {
            String currentChannel = splitField(data, 5, ",");
            // An empty channel field leaves the previous value untouched.
            if (isNotEmpty(currentChannel))
                config.config.rtcm.retryCount = UnitUtils.parseInt(currentChannel);
        } else if (cmd.equals("NETWORK.ALLPARA")) {
            // text is reused as data minus its first 29 characters. Fields 0 to 9 are read from
            // data, and fields 10 onward from this shortened string, all with '|' as the
            // separator. If data has fewer than 29 characters, substring throws
            // StringIndexOutOfBoundsException out of this method.
            text = data.substring(29);

            // DataLink
            String dataLink = splitField(data, 0, "\\|");
            NetworkParams.dataLink = dataLink;

            // AccessPointName
            String apn = splitField(data, 1, "\\|");
            NetworkParams.apn = apn;

            // UserName
            String userName = splitField(data, 2, "\\|");
            NetworkParams.userName = userName;

            // Password
            String password = splitField(data, 3, "\\|");
            NetworkParams.password = password;

            // RTK correction mode
            String rtkCorrectionMode = splitField(data, 4, "\\|");
            // Same mode-to-protocol rules as the SOUTH,ALL, branch: connect mode, tested next,
            // overrides any correction mode match.
            if (rtkCorrectionMode.equalsIgnoreCase("MODEGSM"))
                config.config.ntrip.type = CorrectionProtocol.GSM_1;
            else if (rtkCorrectionMode.equalsIgnoreCase("MODEGPRS"))
                config.config.ntrip.type = CorrectionProtocol.NTRIP_3;
            else if (rtkCorrectionMode.equalsIgnoreCase("MODECDMA"))
                config.config.ntrip.type = CorrectionProtocol.NTRIP_3;

            // RTK connect mode
            String rtkConnectMode = splitField(data, 5, "\\|");
            if (rtkConnectMode.indexOf("MODESOUTH") != -1)
                config.config.ntrip.type = CorrectionProtocol.Custom_4;
            else if (rtkConnectMode.indexOf("MODEVRS") != -1)
                config.config.ntrip.type = CorrectionProtocol.NTRIP_3;
            else if (rtkConnectMode.indexOf("MODENTRIP") != -1)
                config.config.ntrip.type = CorrectionProtocol.NTRIP_3;

            // RTK/MSS IP
            String ip = splitField(data, 6, "\\|");
            ((CentroidAccumulator) config.config.ntrip.clientInfo.second).sum = ip;

            // RTK/MSS Port
            String port = splitField(data, 7, "\\|");
            ((CentroidAccumulator) config.config.ntrip.clientInfo.second).count = UnitUtils.parseInt(port);

            // Mount Point
            String mountPoint = splitField(data, 8, "\\|");
            // Mountpoint, IP and port go into the same clientInfo slots as in the SOUTH,ALL,
            // branch.
            config.config.ntrip.clientInfo.first = mountPoint;

            // Dual Slot
            String dualSlot = splitField(data, 9, "\\|");
            // Colon split as before: the part before ':' is the first slot, the part after it the
            // second.
            String dualSlot1 = splitField(dualSlot, 0, ":");
            ((DualSlot) config.config.ntrip.clientInfo.third).first = dualSlot1;
            String dualSlot2 = splitField(dualSlot, 1, ":");
            ((DualSlot) config.config.ntrip.clientInfo.third).second = dualSlot2;

            // UHF
            splitField(text, 10, "\\|");

            // UHF Channel
            String uhfChannel = splitField(text, 11, "\\|");

            // FH System
            String fhSystem = splitField(text, 12, "\\|");
            // Frequency hopping values are taken from the shortened text, not from data.
            config.config.ntrip.frequencyHopping.system = fhSystem;

            // FH Protocol
            String fhProtocol = splitField(text, 13, "\\|");
            config.config.ntrip.frequencyHopping.protocol = fhProtocol;

            // FH ID
            String fhID = splitField(text, 14, "\\|");
            config.config.ntrip.frequencyHopping.id = fhID;

            // DNS1
            String dns1 = splitField(text, 15, "\\|");
            // DNS fields likewise come from the shortened text.
            NetworkParams.dns1 = dns1;

            // DNS2
            String dns2 = splitField(text, 16, "\\|");
            NetworkParams.dns2 = dns2;

            // TCP Mode
            String tcpMode = splitField(text, 18, "\\|");
            // Field 17 is not read in this branch; TCP mode is field 18.
            NetworkParams.tcpMode = tcpMode;

            // AutoIp
            String autoIp = splitField(text, 20, "\\|");
            // Auto IP is field 20, as in the SOUTH,ALL, branch.
            NetworkParams.autoIp = autoIp;

        } else if (cmd.equals("NETWORK.STATUS")) {
            // Default text, kept when no category keyword matches, or when a category matches but
            // none of its detail keywords do.
            String s = "未知代码";
            // Categories are tested in this order against the whole data string, and only the
            // first match counts. A reply containing both SIM and CONNECT is therefore classed as
            // SIM. The keyword is matched exactly as spelled here, DAILSTART.
            if (data.contains("DAILSTART")) {
                if (data.contains("SUCCESS"))
                    s = "Dialing started";
                else
                    s = "Dialing failed";
            } else if (data.contains("SIM")) {
                // Within a category SUCCESS is tested first, so it wins over any error keyword in
                // the same reply.
                if (data.contains("SUCCESS"))
                    s = "SIM detected";
                else if (data.contains("NOCARD"))
                    s = "No SIM card detected";
                else if (data.contains("NEEDPIN"))
                    s = "SIM card is locked with a pin number";
                else if (data.contains("NEEDPUK"))
                    s = "SIM card is locked with a PUK code";
                else if (data.contains("FAILURE"))
                    s = "Could not read the SIM card";
                else if (data.contains("BUSY"))
                    s = "SIM card is busy";
                else if (data.contains("WRONG"))
                    s = "SIM card error/wrong SIM card type";
            } else if (data.contains("SEARCH")) {
                // Any SEARCH reply without SUCCESS is reported as a failed registration.
                if (data.contains("SUCCESS"))
                    s = "Cellular network registration succeeded";
                else
                    s = "Cellular network registration failed";
            } else if (data.contains("CONNECT")) {
                // After SUCCESS, the keywords DNS, TIMEOUT and PDP are tested in that order. A
                // CONNECT reply with none of them keeps the default text.
                if (data.contains("SUCCESS"))
                    s = "Connected";
                else if (data.contains("DNS"))
                    s = "DNS error";
                else if (data.contains("TIMEOUT"))
                    s = "Timeout while connecting";
                else if (data.contains("PDP"))
                    s = "PDP error";
            } else if (data.contains("LOAD")) {
                // A LOAD reply containing BASE is reported as a base station error even if it also
                // contains WRONG, because BASE is tested earlier.
                if (data.contains("SUCCESS"))
                    s = "Logged in";
                else if (data.contains("OUTDIST"))
                    s = "Outside of the service area";
                else if (data.contains("BASE"))
                    s = "Base station error";
                else if (data.contains("NONSUPPORT"))
                    s = "Not supported";
                else if (data.contains("WRONG"))
                    s = "Error logging in";
                else if (data.contains("ROVERID"))
                    s = "Error sending local ID";
            } else if (data.contains("DATASTREAM")) {
                // Any DATASTREAM reply without SUCCESS counts as not started.
                if (data.contains("SUCCESS"))
                    s = "Data transfer started";
                else
                    s = "Data transfer not started";
            }
            // Both the readable status and the raw data, header fields included, are stored on
            // every NETWORK.STATUS reply.
            config.config.ntrip.status = s;
            config.config.ntrip.statusRaw = data;
        } else if (cmd.equals("GNSS.ROVER.CUTANGLE")) {
            // The cut angle in field 5 is parsed into config.time.retries. An empty field keeps
            // the old value.
            String cutAngle = splitField(data, 5, ",");
            if (isNotEmpty(cutAngle))
                config.time.retries = UnitUtils.parseInt(cutAngle);
        } else if (cmd.equals("DEVICE.CUR_DATALINK")) {
            // Same mapping as field 6 of the identity sentence. RADIO or UHF substrings are tested
            // first, then the network words, then exact EXT, BLUETOOTH or BLUE, then DUAL.
            // Anything else falls back to UHFRadio_2.
            String dataLink = splitField(data, 5, ",");
            if (isNotEmpty(dataLink)) {
                // Substring tests are case-sensitive, while the exact tests ignore case. So
                // NETWORK maps through NET to DeviceInternalNetwork_1, and lowercase bluetooth
                // maps to SentByFieldControllerApp_4, which can then start the NTRIP client.
                if (dataLink.indexOf("RADIO") != -1 || dataLink.indexOf("UHF") != -1)
                    config.config.setMode(DataSourceType.UHFRadio_2);
                else if (dataLink.indexOf("NET") != -1
                        || dataLink.indexOf("GPRS") != -1
                        || dataLink.indexOf("CDMA") != -1
                        || dataLink.indexOf("VRS") != -1
                        || dataLink.indexOf("NETWORK") != -1)
                    config.config.setMode(DataSourceType.DeviceInternalNetwork_1);
                else if (dataLink.equalsIgnoreCase("EXT"))
                    config.config.setMode(DataSourceType.ExternalSerialPort_3);
                else if (dataLink.equalsIgnoreCase("BLUETOOTH")
                        || dataLink.equalsIgnoreCase("BLUE"))
                    config.config.setMode(DataSourceType.SentByFieldControllerApp_4);
                else if (dataLink.equalsIgnoreCase("DUAL"))
                    config.config.setMode(DataSourceType.DUAL_5);
                else
                    config.config.setMode(DataSourceType.UHFRadio_2);

                //Apply data link
                applyDataLink(config.config.getMode());
            }
        }
    }

    /**
     * Maps a numeric receiver code to a localized message through AppHelper.getString. The
     * resource names group the codes: 1 to 8 command errors, 101 to 123 system, 2xx file system,
     * 3xx radio, 4xx GPRS and NTRIP, 5xx recording, 6xx base and rover state, and 10001 to 10010
     * OS errors. Any unlisted code, including 0 and negatives, yields an empty string.
     */
    @Override
    public String toStatusText(int errorCode) {
        // Stays empty unless a case matches; the default branch sets it empty again.
        String errorMessage = "";
        switch (errorCode) {
            case 101:
                errorMessage = AppHelper.getString(R.string.SYS_DISK_INIT_ERROR);
                break;
            case 102:
                errorMessage = AppHelper.getString(R.string.SYS_OEM_INIT_ERROR);
                break;
            case 103:
                errorMessage = AppHelper.getString(R.string.SYS_RADIO_INIT_ERROR);
                break;
            case 104:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_INIT_ERROR);
                break;
            case 110:
                errorMessage = AppHelper.getString(R.string.SYS_REGISTRATION_CODE_ERROR);
                break;
            case 120:
                errorMessage = AppHelper.getString(R.string.SYS_RECORDING_CANNOT_START);
                break;
            case 121:
                errorMessage = AppHelper.getString(R.string.SYS_SATELLITE_NOT_MEET);
                break;
            case 122:
                errorMessage = AppHelper.getString(R.string.SYS_NO_RECORD_CANNOT_STOP);
                break;
            case 123:
                errorMessage = AppHelper.getString(R.string.SYS_OEM_CMD_OVERFLOW);
                break;
            // Case order has no effect on lookup, so these low command codes can follow the system
            // codes.
            case 1:
                errorMessage = AppHelper.getString(R.string.SYS_INCORRECT_COMMAND);
                break;
            case 2:
                errorMessage = AppHelper.getString(R.string.SYS_INCORRECT_PATH);
                break;
            case 3:
                errorMessage = AppHelper.getString(R.string.SYS_UNSUPPORT_COMMAND);
                break;
            case 4:
                errorMessage = AppHelper.getString(R.string.SYS_UNSUPPORTED_COMMAND_IN_CURRENT_MODE);
                break;
            case 5:
                errorMessage = AppHelper.getString(R.string.SYS_INCORRECT_PARAM);
                break;
            case 6:
                errorMessage = AppHelper.getString(R.string.SYS_COMMAND_FAILED);
                break;
            case 7:
                errorMessage = AppHelper.getString(R.string.SYS_PRE_COMMMAND_PROCESSING);
                break;
            case 8:
                errorMessage = AppHelper.getString(R.string.SYS_UNSUPPORTED_COMMAND_IN_THIS_MODEL);
                break;
            // OS error codes sit in the 10000 range, apart from the others.
            case 10001:
                errorMessage = AppHelper.getString(R.string.SYS_OS_TIMEOUT);
                break;
            case 10002:
                errorMessage = AppHelper.getString(R.string.SYS_OS_MAILBOX_FULL);
                break;
            case 10003:
                errorMessage = AppHelper.getString(R.string.SYS_OS_QUEUE_FULL);
                break;
            case 10004:
                errorMessage = AppHelper.getString(R.string.SYS_OS_QUEUE_EMPTY);
                break;
            case 10005:
                errorMessage = AppHelper.getString(R.string.SYS_OS_MEMORY_FULL);
                break;
            case 10010:
                errorMessage = AppHelper.getString(R.string.SYS_OS_ERR_TIMEOUT);
                break;
            // 111 is listed here, out of numeric order, and is looked up like any other case.
            case 111:
                errorMessage = AppHelper.getString(R.string.SYS_REGISTRATION_CODE_EXPIRED);
                break;
            case 201:
                errorMessage = AppHelper.getString(R.string.SYS_FS_DISK_ERROR);
                break;
            case 202:
                errorMessage = AppHelper.getString(R.string.SYS_FS_INTI_ERROR);
                break;
            case 203:
                errorMessage = AppHelper.getString(R.string.SYS_FS_NOT_READY);
                break;
            case 204:
                errorMessage = AppHelper.getString(R.string.SYS_FS_NO_FILE);
                break;
            case 205:
                errorMessage = AppHelper.getString(R.string.SYS_FS_NO_PATH);
                break;
            case 206:
                errorMessage = AppHelper.getString(R.string.SYS_FS_INVALID_NAME);
                break;
            case 207:
                errorMessage = AppHelper.getString(R.string.SYS_FS_DENIED);
                break;
            case 208:
                errorMessage = AppHelper.getString(R.string.SYS_FS_EXIST);
                break;
            case 209:
                errorMessage = AppHelper.getString(R.string.SYS_FS_INVALID_OBJECT);
                break;
            case 210:
                errorMessage = AppHelper.getString(R.string.SYS_FS_WRITE_PROTECTED);
                break;
            case 211:
                errorMessage = AppHelper.getString(R.string.SYS_FS_INVALID_DRIVE);
                break;
            case 212:
                errorMessage = AppHelper.getString(R.string.SYS_FS_NOT_ENABLED);
                break;
            case 213:
                errorMessage = AppHelper.getString(R.string.SYS_FS_NO_FILESYSTEM);
                break;
            case 214:
                errorMessage = AppHelper.getString(R.string.SYS_FS_MKFS_ABORTED);
                break;
            case 215:
                errorMessage = AppHelper.getString(R.string.SYS_FS_TIMEOUT);
                break;
            case 216:
                errorMessage = AppHelper.getString(R.string.SYS_FS_LOCKED);
                break;
            case 217:
                errorMessage = AppHelper.getString(R.string.SYS_FS_NOT_ENOUGH_CORE);
                break;
            case 218:
                errorMessage = AppHelper.getString(R.string.SYS_FS_TOO_MANY_OPEN_FILES);
                break;
            // 300 maps to an OK message, so not every code passed here is an error.
            case 300:
                errorMessage = AppHelper.getString(R.string.SYS_RADIO_OK);
                break;
            case 301:
                errorMessage = AppHelper.getString(R.string.SYS_RADIO_NOT_SUPPORTED);
                break;
            case 302:
                errorMessage = AppHelper.getString(R.string.SYS_RADIO_INT_ERROR);
                break;
            case 303:
                errorMessage = AppHelper.getString(R.string.SYS_RADIO_NOT_READY);
                break;
            case 304:
                errorMessage = AppHelper.getString(R.string.SYS_RADIO_COMMAND_PENDING);
                break;
            case 305:
                errorMessage = AppHelper.getString(R.string.SYS_RADIO_COMMAND_TIMEOUT);
                break;
            case 306:
                errorMessage = AppHelper.getString(R.string.SYS_RADIO_COMMAND_ERROR);
                break;
            case 307:
                errorMessage = AppHelper.getString(R.string.SYS_RADIO_UNKNOW_COMMAND);
                break;
            case 308:
                errorMessage = AppHelper.getString(R.string.SYS_RADIO_FIFO_OVERFLOW);
                break;
            case 309:
                errorMessage = AppHelper.getString(R.string.SYS_RADIO_TX_ERROR);
                break;
            case 310:
                errorMessage = AppHelper.getString(R.string.SYS_RADIO_TASK_ERROR);
                break;
            case 311:
                errorMessage = AppHelper.getString(R.string.SYS_RADIO_FREQ_OUT_OF_RANGE);
                break;
            case 312:
                errorMessage = AppHelper.getString(R.string.SYS_RADIO_VERIFY_ERROR);
                break;
            case 400:
                // 400 is likewise an OK state, and several codes after it describe connection
                // progress rather than failures.
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_OK);
                break;
            case 401:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_INT_ERR);
                break;
            case 402:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_NOT_READY);
                break;
            case 403:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_SIM_NOT_READY);
                break;
            case 404:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_NETWORK_ERROR);
                break;
            case 405:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_REGISTER_ERROR);
                break;
            case 406:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_COMMAND_PENDING);
                break;
            case 407:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_COMMAND_ERROR);
                break;
            case 408:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_UNKNOW_COMMAND);
                break;
            case 409:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_CONNECTING);
                break;
            case 410:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_CONNECT_ERROR);
                break;
            case 411:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_CONNECT_TIMEOUT);
                break;
            case 412:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_WRITE_ERROR);
                break;
            case 413:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_NET_NOT_READY);
                break;
            case 414:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_SMS_ERROR);
                break;
            case 415:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_SETMODE_FAIL);
                break;
            case 416:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_SETMODE_ERR);
                break;
            case 417:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_NO_MOUNTPOINTLIST);
                break;
            case 418:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_CONNECTED);
                break;
            case 419:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_RECONNECT);
                break;
            case 420:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_NTRIP_UNAUTHORIZED);
                break;
            case 421:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_MOUNTPOINT_UNACCEPTED);
                break;
            case 422:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_NETWORK_ROAMING_FORBID);
                break;
            case 423:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_BUSY);
                break;
            case 430:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_STAT_INIT);
                break;
            case 431:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_STAT_READY);
                break;
            case 432:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_STAT_INITFAIL);
                break;
            case 433:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_STAT_CONNECT);
                break;
            case 434:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_STAT_CONNECTFAIL);
                break;
            case 435:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_STAT_CONNECTED);
                break;
            case 436:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_STAT_PROTOCOLFAIL);
                break;
            case 437:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_STAT_TRANSFER);
                break;
            case 438:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_STAT_USER_DISCONNECT);
                break;
            case 440:
                errorMessage = AppHelper.getString(R.string.SYS_GPRS_POWEROFF);
                break;
            case 501:
                errorMessage = AppHelper.getString(R.string.SYS_STATIC_NOT_REC);
                break;
            case 502:
                errorMessage = AppHelper.getString(R.string.SYS_STATIC_IN_REC);
                break;
            case 503:
                errorMessage = AppHelper.getString(R.string.SYS_STATIC_PENDING_REC);
                break;
            case 504:
                errorMessage = AppHelper.getString(R.string.SYS_DYNAMIC_NOT_REC);
                break;
            case 505:
                errorMessage = AppHelper.getString(R.string.SYS_DYNAMIC_IN_REC);
                break;
            case 506:
                errorMessage = AppHelper.getString(R.string.SYS_DYNAMIC_PENDING_REC);
                break;
            case 507:
                errorMessage = AppHelper.getString(R.string.SYS_STATIC_RECORD_ERROR);
                break;
            case 508:
                errorMessage = AppHelper.getString(R.string.SYS_NEED_FOR_UPGRADE);
                break;
            case 509:
                errorMessage = AppHelper.getString(R.string.SYS_STATIC_FAIL_PDOP);
                break;
            case 510:
                errorMessage = AppHelper.getString(R.string.SYS_STATIC_FILENAME_ERR);
                break;
            case 601:
                errorMessage = AppHelper.getString(R.string.SYS_BASE_PENDING);
                break;
            case 602:
                errorMessage = AppHelper.getString(R.string.SYS_BASE_TANSMIT);
                break;
            case 603:
                errorMessage = AppHelper.getString(R.string.SYS_BASE_STOP);
                break;
            case 604:
                errorMessage = AppHelper.getString(R.string.SYS_ROVER_SINGLE);
                break;
            case 605:
                errorMessage = AppHelper.getString(R.string.SYS_ROVER_FIX);
                break;
            case 610:
                errorMessage = AppHelper.getString(R.string.SYS_BASE_FAIL_PDOP);
                break;
            // Unknown codes give an empty string, never null.
            default:
                errorMessage = "";
        }
        // Every case breaks to this single return.
        return errorMessage;
    }
}
