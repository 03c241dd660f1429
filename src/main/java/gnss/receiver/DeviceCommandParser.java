/*
 * Interprets text replies from a GNSS receiver and copies their values into the receiver state
 * inherited from ReceiverBase: deviceInfo, config and flags such as lbandActive, lbandEnabled and
 * datalinkReady. sendCommand trims the line at '@', reads the property from field 2 and the status
 * from field 3, and hands the line to one handler, usually a private setter that reads field 4.
 * toStatusText turns numeric status codes into localized messages for several setters. Some
 * replies also reapply the device configuration through DeviceHandler, connect or disconnect
 * NtripClient, or post an event through EventPoster.
 */
package gnss.receiver;

import app.activity.AppHelper;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.ArtkConfig;
import com.bratania.cube.config.NtripConfig;
import com.bratania.cube.config.NtripSettings;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import app.io.DisconnectReason;
import events.EventPoster;
import app.gnss2.DualSlot;
import app.gnss2.CentroidAccumulator;
import app.gnss2.CorrectionProtocol;
import app.gnss2.CorrectionProtocol2;
import app.gnss2.DataSourceType;
import app.gnss2.LevelSensorType;
import app.gnss2.PrecisionMode;
import app.gnss2.RateOption;
import app.gnss2.TrackingParams;
import app.gnss2.WorkState;
import app.ntrip.NtripClient;
import util.NumberParser;
import app.util.SupportUtils;
import gnss.solution.HeadMode;
import unnamed.AntennaCodes;
import unnamed.GeodeticHelper;

public class DeviceCommandParser extends ReceiverBase {
    public DeviceCommandParser(GpsDeviceType deviceModel) {
        super(deviceModel);
    }

    /**
     * Maps a numeric status code from the receiver to a localized message from the app resources.
     * The listed codes fall in bands: 1 to 8 for command handling, 101 to 123 for module start-up,
     * registration and recording, 201 to 218 for the file system, 300 to 312 for the radio, 400 to
     * 440 for the cellular and NTRIP link, 501 to 510 for recording, 601 to 610 for base and rover
     * state, and 10001 to 10010 for the operating system. Gaps inside a band, such as 9, 124 or
     * 439, are not listed.
     */
    @Override
    public String toStatusText(int statusCode) {
        // Codes 1 to 8 answer the command itself, such as an unknown command, a bad parameter or
        // one refused in the current mode or on this model.
        if (statusCode == 1) {
            return AppHelper.getString(R.string.SYS_INCORRECT_COMMAND);
        } else if (statusCode == 2) {
            return AppHelper.getString(R.string.SYS_INCORRECT_PATH);
        } else if (statusCode == 3) {
            return AppHelper.getString(R.string.SYS_UNSUPPORT_COMMAND);
        } else if (statusCode == 4) {
            return AppHelper.getString(R.string.SYS_UNSUPPORTED_COMMAND_IN_CURRENT_MODE);
        } else if (statusCode == 5) {
            return AppHelper.getString(R.string.SYS_INCORRECT_PARAM);
        } else if (statusCode == 6) {
            return AppHelper.getString(R.string.SYS_COMMAND_FAILED);
        } else if (statusCode == 7) {
            return AppHelper.getString(R.string.SYS_PRE_COMMMAND_PROCESSING);
        } else if (statusCode == 8) {
            return AppHelper.getString(R.string.SYS_UNSUPPORTED_COMMAND_IN_THIS_MODEL);
        }

        else if (statusCode == 101) {
            // Codes 101 to 104 name a module whose start-up failed, 110 and 111 cover the
            // registration code, and 120 to 123 cover starting and stopping a recording.
            return AppHelper.getString(R.string.SYS_DISK_INIT_ERROR);
        } else if (statusCode == 102) {
            return AppHelper.getString(R.string.SYS_OEM_INIT_ERROR);
        } else if (statusCode == 103) {
            return AppHelper.getString(R.string.SYS_RADIO_INIT_ERROR);
        } else if (statusCode == 104) {
            return AppHelper.getString(R.string.SYS_GPRS_INIT_ERROR);
        } else if (statusCode == 110) {
            return AppHelper.getString(R.string.SYS_REGISTRATION_CODE_ERROR);
        } else if (statusCode == 111) {
            return AppHelper.getString(R.string.SYS_REGISTRATION_CODE_EXPIRED);
        } else if (statusCode == 120) {
            return AppHelper.getString(R.string.SYS_RECORDING_CANNOT_START);
        } else if (statusCode == 121) {
            return AppHelper.getString(R.string.SYS_SATELLITE_NOT_MEET);
        } else if (statusCode == 122) {
            return AppHelper.getString(R.string.SYS_NO_RECORD_CANNOT_STOP);
        } else if (statusCode == 123) {
            return AppHelper.getString(R.string.SYS_OEM_CMD_OVERFLOW);
        }

        else if (statusCode == 201) {
            // Codes 201 to 218 each return a SYS_FS message, for errors reported by the receiver's
            // file system.
            return AppHelper.getString(R.string.SYS_FS_DISK_ERROR);
        } else if (statusCode == 202) {
            return AppHelper.getString(R.string.SYS_FS_INTI_ERROR);
        } else if (statusCode == 203) {
            return AppHelper.getString(R.string.SYS_FS_NOT_READY);
        } else if (statusCode == 204) {
            return AppHelper.getString(R.string.SYS_FS_NO_FILE);
        } else if (statusCode == 205) {
            return AppHelper.getString(R.string.SYS_FS_NO_PATH);
        } else if (statusCode == 206) {
            return AppHelper.getString(R.string.SYS_FS_INVALID_NAME);
        } else if (statusCode == 207) {
            return AppHelper.getString(R.string.SYS_FS_DENIED);
        } else if (statusCode == 208) {
            return AppHelper.getString(R.string.SYS_FS_EXIST);
        } else if (statusCode == 209) {
            return AppHelper.getString(R.string.SYS_FS_INVALID_OBJECT);
        } else if (statusCode == 210) {
            return AppHelper.getString(R.string.SYS_FS_WRITE_PROTECTED);
        } else if (statusCode == 211) {
            return AppHelper.getString(R.string.SYS_FS_INVALID_DRIVE);
        } else if (statusCode == 212) {
            return AppHelper.getString(R.string.SYS_FS_NOT_ENABLED);
        } else if (statusCode == 213) {
            return AppHelper.getString(R.string.SYS_FS_NO_FILESYSTEM);
        } else if (statusCode == 214) {
            return AppHelper.getString(R.string.SYS_FS_MKFS_ABORTED);
        } else if (statusCode == 215) {
            return AppHelper.getString(R.string.SYS_FS_TIMEOUT);
        } else if (statusCode == 216) {
            return AppHelper.getString(R.string.SYS_FS_LOCKED);
        } else if (statusCode == 217) {
            return AppHelper.getString(R.string.SYS_FS_NOT_ENOUGH_CORE);
        } else if (statusCode == 218) {
            return AppHelper.getString(R.string.SYS_FS_TOO_MANY_OPEN_FILES);
        }

        else if (statusCode == 300) {
            // Radio codes start at 300; setRadioStatus stores the text for these codes in
            // config.config.rtcm.status.
            return AppHelper.getString(R.string.SYS_RADIO_OK);
        } else if (statusCode == 301) {
            return AppHelper.getString(R.string.SYS_RADIO_NOT_SUPPORTED);
        } else if (statusCode == 302) {
            return AppHelper.getString(R.string.SYS_RADIO_INT_ERROR);
        } else if (statusCode == 303) {
            return AppHelper.getString(R.string.SYS_RADIO_NOT_READY);
        } else if (statusCode == 304) {
            return AppHelper.getString(R.string.SYS_RADIO_COMMAND_PENDING);
        } else if (statusCode == 305) {
            return AppHelper.getString(R.string.SYS_RADIO_COMMAND_TIMEOUT);
        } else if (statusCode == 306) {
            return AppHelper.getString(R.string.SYS_RADIO_COMMAND_ERROR);
        } else if (statusCode == 307) {
            return AppHelper.getString(R.string.SYS_RADIO_UNKNOW_COMMAND);
        } else if (statusCode == 308) {
            return AppHelper.getString(R.string.SYS_RADIO_FIFO_OVERFLOW);
        } else if (statusCode == 309) {
            return AppHelper.getString(R.string.SYS_RADIO_TX_ERROR);
        } else if (statusCode == 310) {
            return AppHelper.getString(R.string.SYS_RADIO_TASK_ERROR);
        } else if (statusCode == 311) {
            return AppHelper.getString(R.string.SYS_RADIO_FREQ_OUT_OF_RANGE);
        } else if (statusCode == 312) {
            return AppHelper.getString(R.string.SYS_RADIO_VERIFY_ERROR);
        }

        else if (statusCode == 400) {
            // Codes 400 to 423 cover the cellular modem and NTRIP link; setNetworkStatus and
            // setNetworkErrorCode store their text in the ntrip config.
            return AppHelper.getString(R.string.SYS_GPRS_OK);
        } else if (statusCode == 401) {
            return AppHelper.getString(R.string.SYS_GPRS_INT_ERR);
        } else if (statusCode == 402) {
            return AppHelper.getString(R.string.SYS_GPRS_NOT_READY);
        } else if (statusCode == 403) {
            return AppHelper.getString(R.string.SYS_GPRS_SIM_NOT_READY);
        } else if (statusCode == 404) {
            return AppHelper.getString(R.string.SYS_GPRS_NETWORK_ERROR);
        } else if (statusCode == 405) {
            return AppHelper.getString(R.string.SYS_GPRS_REGISTER_ERROR);
        } else if (statusCode == 406) {
            return AppHelper.getString(R.string.SYS_GPRS_COMMAND_PENDING);
        } else if (statusCode == 407) {
            return AppHelper.getString(R.string.SYS_GPRS_COMMAND_ERROR);
        } else if (statusCode == 408) {
            return AppHelper.getString(R.string.SYS_GPRS_UNKNOW_COMMAND);
        } else if (statusCode == 409) {
            return AppHelper.getString(R.string.SYS_GPRS_CONNECTING);
        } else if (statusCode == 410) {
            return AppHelper.getString(R.string.SYS_GPRS_CONNECT_ERROR);
        } else if (statusCode == 411) {
            return AppHelper.getString(R.string.SYS_GPRS_CONNECT_TIMEOUT);
        } else if (statusCode == 412) {
            return AppHelper.getString(R.string.SYS_GPRS_WRITE_ERROR);
        } else if (statusCode == 413) {
            return AppHelper.getString(R.string.SYS_GPRS_NET_NOT_READY);
        } else if (statusCode == 414) {
            return AppHelper.getString(R.string.SYS_GPRS_SMS_ERROR);
        } else if (statusCode == 415) {
            return AppHelper.getString(R.string.SYS_GPRS_SETMODE_FAIL);
        } else if (statusCode == 416) {
            return AppHelper.getString(R.string.SYS_GPRS_SETMODE_ERR);
        } else if (statusCode == 417) {
            return AppHelper.getString(R.string.SYS_GPRS_NO_MOUNTPOINTLIST);
        } else if (statusCode == 418) {
            return AppHelper.getString(R.string.SYS_GPRS_CONNECTED);
        } else if (statusCode == 419) {
            return AppHelper.getString(R.string.SYS_GPRS_RECONNECT);
        } else if (statusCode == 420) {
            return AppHelper.getString(R.string.SYS_GPRS_NTRIP_UNAUTHORIZED);
        } else if (statusCode == 421) {
            return AppHelper.getString(R.string.SYS_GPRS_MOUNTPOINT_UNACCEPTED);
        } else if (statusCode == 422) {
            return AppHelper.getString(R.string.SYS_GPRS_NETWORK_ROAMING_FORBID);
        } else if (statusCode == 423) {
            return AppHelper.getString(R.string.SYS_GPRS_BUSY);
        }

        else if (statusCode == 430) {
            // Codes 430 to 438 return the SYS_GPRS_STAT messages, and 440 returns the GPRS
            // power-off message.
            return AppHelper.getString(R.string.SYS_GPRS_STAT_INIT);
        } else if (statusCode == 431) {
            return AppHelper.getString(R.string.SYS_GPRS_STAT_READY);
        } else if (statusCode == 432) {
            return AppHelper.getString(R.string.SYS_GPRS_STAT_INITFAIL);
        } else if (statusCode == 433) {
            return AppHelper.getString(R.string.SYS_GPRS_STAT_CONNECT);
        } else if (statusCode == 434) {
            return AppHelper.getString(R.string.SYS_GPRS_STAT_CONNECTFAIL);
        } else if (statusCode == 435) {
            return AppHelper.getString(R.string.SYS_GPRS_STAT_CONNECTED);
        } else if (statusCode == 436) {
            return AppHelper.getString(R.string.SYS_GPRS_STAT_PROTOCOLFAIL);
        } else if (statusCode == 437) {
            return AppHelper.getString(R.string.SYS_GPRS_STAT_TRANSFER);
        } else if (statusCode == 438) {
            return AppHelper.getString(R.string.SYS_GPRS_STAT_USER_DISCONNECT);
        } else if (statusCode == 440) {
            return AppHelper.getString(R.string.SYS_GPRS_POWEROFF);
        }

        else if (statusCode == 501) {
            // 501 and 502 are the two record states that sendCommand writes itself for GPS.OBSERVE
            // replies, and 502 is the value that setRecordRawEnabled and GPS.OBSERVE compare
            // against.
            return AppHelper.getString(R.string.SYS_STATIC_NOT_REC);
        } else if (statusCode == 502) {
            return AppHelper.getString(R.string.SYS_STATIC_IN_REC);
        } else if (statusCode == 503) {
            return AppHelper.getString(R.string.SYS_STATIC_PENDING_REC);
        } else if (statusCode == 504) {
            return AppHelper.getString(R.string.SYS_DYNAMIC_NOT_REC);
        } else if (statusCode == 505) {
            return AppHelper.getString(R.string.SYS_DYNAMIC_IN_REC);
        } else if (statusCode == 506) {
            return AppHelper.getString(R.string.SYS_DYNAMIC_PENDING_REC);
        } else if (statusCode == 507) {
            return AppHelper.getString(R.string.SYS_STATIC_RECORD_ERROR);
        } else if (statusCode == 508) {
            return AppHelper.getString(R.string.SYS_NEED_FOR_UPGRADE);
        } else if (statusCode == 509) {
            return AppHelper.getString(R.string.SYS_STATIC_FAIL_PDOP);
        } else if (statusCode == 510) {
            return AppHelper.getString(R.string.SYS_STATIC_FILENAME_ERR);
        }

        else if (statusCode == 601) {
            // Codes 601 to 605 and 610 return the base and rover state messages.
            return AppHelper.getString(R.string.SYS_BASE_PENDING);
        } else if (statusCode == 602) {
            return AppHelper.getString(R.string.SYS_BASE_TANSMIT);
        } else if (statusCode == 603) {
            return AppHelper.getString(R.string.SYS_BASE_STOP);
        } else if (statusCode == 604) {
            return AppHelper.getString(R.string.SYS_ROVER_SINGLE);
        } else if (statusCode == 605) {
            return AppHelper.getString(R.string.SYS_ROVER_FIX);
        } else if (statusCode == 610) {
            return AppHelper.getString(R.string.SYS_BASE_FAIL_PDOP);
        }

        else if (statusCode == 10001) {
            // Operating system codes begin at 10001 and do not follow the hundred-wide bands used
            // above.
            return AppHelper.getString(R.string.SYS_OS_TIMEOUT);
        } else if (statusCode == 10002) {
            return AppHelper.getString(R.string.SYS_OS_MAILBOX_FULL);
        } else if (statusCode == 10003) {
            return AppHelper.getString(R.string.SYS_OS_QUEUE_FULL);
        } else if (statusCode == 10004) {
            return AppHelper.getString(R.string.SYS_OS_QUEUE_EMPTY);
        } else if (statusCode == 10005) {
            return AppHelper.getString(R.string.SYS_OS_MEMORY_FULL);
        } else if (statusCode == 10010) {
            return AppHelper.getString(R.string.SYS_OS_ERR_TIMEOUT);
        }

        // Any code not listed above ends here. Callers store the result directly, so an unknown
        // code replaces the shown status or error message with an empty string rather than leaving
        // the previous text.
        return "";
    }

    /**
     * Identifies this parser to the receiver layer as the Geo receiver type.
     */
    @Override
    public ReceiverType getType() {
        return ReceiverType.Geo;
    }

    /**
     * Binary frames are not handled by this parser; every id and payload gets false back.
     */
    @Override
    public boolean processFrame(int id, byte[] payload) {
        return false;
    }

    /**
     * Resets the inherited state by calling the base reset with true as its argument.
     */
    @Override
    public void resetPreservingDevice() {
        reset(true);
    }

    @Override
    public void sendCommand(String command) {
        // GEBASE lines are handled first and are matched anywhere in the text, before the '@'
        // trim. They are split on both ',' and '*', and at most nine tokens are copied, with token
        // 0 holding the tag. For tokens @GEBASE,3,1.5,2.5,12,1 the count becomes 12 and locked
        // becomes true, since only a value above 0 in token 5 counts as locked.
        if (command.contains("@GEBASE")) {
            String baseVals[] = new String[9];
            String commandList[] = command.split(",|\\*");
            for (int h = 0, t = 0; h < commandList.length && t < baseVals.length; h++) {
                baseVals[t++] = commandList[h];
            }
            // Only the count and the lock flag are kept; the other fields are parsed and dropped
            UnitUtils.parseInt(baseVals[1]);
            UnitUtils.parseDouble(baseVals[2]);
            UnitUtils.parseDouble(baseVals[3]);
            this.extraData.count = UnitUtils.parseInt(baseVals[4]);
            this.extraData.locked = UnitUtils.parseInt(baseVals[5]) > 0 ? true : false;
            // enabled is set on every GEBASE line and is not cleared anywhere in this class.
            this.extraData.enabled = true;
            return;
        }

        // Anything before the first '@' is dropped, so a reply glued to earlier bytes still
        // parses. A line with no '@' at all is ignored.
        int cmdStart = command.indexOf('@');
        if (cmdStart == -1) {
            return;
        }

        command = command.substring(cmdStart);
        // Field 2 is the property name that picks the handler below. A missing or empty name ends
        // processing.
        String prop = splitField(command, 2, ",");
        if (prop == null || prop.isEmpty()) {
            return;
        }

        // The status field must exist even for GPS.LBAND and GPS.OBSERVE, which are handled before
        // status OK is required.
        String status = splitField(command, 3, ",");
        if (status == null) {
            return;
        }

        // GPS.LBAND gets the full line, trailer included. setLbandActive then sets lbandActive
        // from whether field 3 is OK, so a reply with a failed status turns L-band off.
        if (prop.equals("GPS.LBAND")) {
            setLbandActive(command);
            return;
        }

        // GPS.OBSERVE is handled whatever the status. A reply containing OK,ENABLE or ENABLE,OK
        // sets useProxy and record status 502; any other reply, a failed one included, clears
        // useProxy and sets 501. The combined flag is compared before and after, so the boolean
        // event is posted only when it changes, not on each repeated reply.
        if (prop.equals("GPS.OBSERVE")) {
            boolean oldValue = config.time.useProxy && config.ephemeris.status == 502;
            if (command.contains("OK,ENABLE") || command.contains("ENABLE,OK")) {
                config.time.useProxy = true;
                config.ephemeris.status = 502;
                config.ephemeris.statusText = toStatusText(502);
            } else {
                config.time.useProxy = false;
                config.ephemeris.status = 501;
                config.ephemeris.statusText = toStatusText(501);
            }
            boolean newValue = config.time.useProxy && config.ephemeris.status == 502;
            if (oldValue != newValue) {
                EventPoster.postBooleanEvent(newValue);
            }
            return;
        }

        // From here on only replies with status OK are applied. A reply with any other status
        // leaves the stored state as it was.
        if (!status.equals("OK")) {
            return;
        }

        // The '*' marks the end of the value, and a reply without it is dropped. commandOK is the
        // line cut before the first '*', so values read from it carry no trailer.
        int valueEnd = command.indexOf("*");
        if (valueEnd == -1) {
            return;
        }

        String commandOK = command.substring(0, valueEnd);
        // The main serial also drives L-band detection. With at least 11 characters, the part left
        // after removing the last 10 must end in 'A'. For a serial such as ABC1A0123456789, 15
        // characters, removing 10 leaves ABC1A, which ends in A, so lbandActive is set and the
        // current model and connection are reapplied through DeviceHandler. Once lbandActive is
        // true the check is skipped.
        if (prop.equals("DEVICE.INFO.SERIAL")) {
            String value = splitField(commandOK, 4, ",");
            if (value != null) {
                deviceInfo.serial = value;
                if (!lbandActive && value.length() >= 11) {
                    if (value.substring(0, value.length() - 10).endsWith("A")) {
                        lbandActive = true;
                        GpsDeviceType deviceModel = com.bratania.cube.config.GpsConfig.getInstance().getDeviceModel();
                        ConnectionType connectionType = com.bratania.cube.config.GpsConfig.getInstance().getConnectionType();
                        DeviceHandler.getInstance().applyConfig(deviceModel, connectionType, false);
                    }
                }
            }
        } else if (prop.equals("DEVICE.ENABLE_WIFI")) {
            // wifiEnabled is raised on any OK reply for this property. deviceInfo.wifiFlag is true
            // only when the value contains YES, and an empty value leaves it unchanged.
            wifiEnabled = true;
            String value = splitField(commandOK, 4, ",");
            if (value != null && !value.isEmpty()) {
                if (value.contains("YES")) {
                    deviceInfo.wifiFlag = true;
                } else {
                    deviceInfo.wifiFlag = false;
                }
            }
        } else if (prop.equals("DEVICE.ENABLE_TTS")) {
            wifiEnabled = true;
            // The tts flag follows the same rule as the Wi-Fi flag above: true only when the value
            // contains YES.
            String value = splitField(commandOK, 4, ",");
            if (value != null && !value.isEmpty()) {
                if (value.contains("YES")) {
                    deviceInfo.tts = true;
                } else {
                    deviceInfo.tts = false;
                }
            }
        } else if (prop.equals("DEVICE.INFO.MODEL")) {
            // A model name ending in A, in any case, sets lbandActive and reapplies the
            // configuration once. Like the serial check, it runs only while lbandActive is still
            // false.
            String value = splitField(commandOK, 4, ",");
            if (isNotEmpty(value)) {
                deviceInfo.model = value;
                if (!lbandActive) {
                    lbandActive = value.toUpperCase().endsWith("A");
                    if (lbandActive) {
                        GpsDeviceType deviceModel = com.bratania.cube.config.GpsConfig.getInstance().getDeviceModel();
                        ConnectionType connectionType = com.bratania.cube.config.GpsConfig.getInstance().getConnectionType();
                        DeviceHandler.getInstance().applyConfig(deviceModel, connectionType, false);
                    }
                }
            }
        } else if (prop.equals("DEVICE.INFO.HARDWARE_VER")) {
            // Each identity field below is assigned only when isNotEmpty accepts the value, so an
            // empty reply keeps the previously stored text.
            String hardwareVer = splitField(commandOK, 4, ",");
            if (isNotEmpty(hardwareVer)) {
                deviceInfo.hardware = hardwareVer;
            }
        } else if (prop.equals("DEVICE.INFO.BIOS_VER")) {
            String biosVer = splitField(commandOK, 4, ",");
            if (isNotEmpty(biosVer)) {
                deviceInfo.bios = biosVer;
            }
        } else if (prop.equals("DEVICE.INFO.FIRMWARE_VER")) {
            String firmwareVer = splitField(commandOK, 4, ",");
            if (isNotEmpty(firmwareVer)) {
                deviceInfo.firmware = firmwareVer;
            }
        } else if (prop.equals("DEVICE.INFO.MANUFACTURE_DATE")) {
            // The manufacture date is read but not kept
            splitField(commandOK, 4, ",");
        } else if (prop.equals("DEVICE.INFO.GPSBOARD")) {
            String gpsBoard = splitField(commandOK, 4, ",");
            if (isNotEmpty(gpsBoard)) {
                deviceInfo.gpsBoard = gpsBoard;
            }
        } else if (prop.equals("DEVICE.INFO.OS_VER")) {
            String osVersion = splitField(commandOK, 4, ",");
            if (isNotEmpty(osVersion)) {
                deviceInfo.osVer = osVersion;
            }
        } else if (prop.equals("DEVICE.INFO.MCU_VER")) {
            String mcuVersion = splitField(commandOK, 4, ",");
            if (isNotEmpty(mcuVersion)) {
                deviceInfo.mcuVer = mcuVersion;
            }
        } else if (prop.equals("DEVICE.EXPIRE_DATE")) {
            // Expiry values shorter than 8 characters are ignored, so a short value never replaces
            // a stored one.
            String expireDate = splitField(commandOK, 4, ",");
            if (isNotEmpty(expireDate)) {
                if (expireDate.length() >= 8) {
                    deviceInfo.expireDate = expireDate;
                }
            }
        } else if (prop.equals("DEVICE.STATUS")) {
            // Field 4 is parsed with Integer.parseInt, so a non-numeric value throws
            // NumberFormatException out of sendCommand.
            String number = splitField(commandOK, 4, ",");
            if (isNotEmpty(number)) {
                int statusCode = Integer.parseInt(splitField(number, 0, "\\*"));
                // The status text is looked up but not kept
                toStatusText(statusCode);
            }
        } else if (prop.equals("DEVICE.SYS_MODE") || prop.equals("SYSTEM.WORKINGMODE")) {
            // The working mode sets config.version: ROVER gives 3 and BASE gives 2. Any other mode
            // gives 1 and first closes an open NTRIP connection, with Programmatic as the reason.
            // setRecordInterval and setRecordPointName use config.version to choose which config
            // block they write.
            String value = splitField(commandOK, 4, ",");
            if (isNotEmpty(value)) {
                deviceInfo.sysMode = value;
                if (value.equals("ROVER")) {
                    config.version = 3;
                } else if (value.equals("BASE")) {
                    config.version = 2;
                } else {
                    if (NtripClient.getInstance().isConnected()) {
                        NtripClient.getInstance().disconnect(DisconnectReason.Programmatic);
                    }
                    config.version = 1;
                }
            }
        } else if (prop.equals("PORTS.RADIO.ENABLE")) {
            // Only the SC600 model acts on this reply, and only YES, in any case, moves the data
            // source to UHF radio. Any other answer leaves the mode as it was.
            if (device == GpsDeviceType.BrataniaSC600) {
                String enabled = splitField(commandOK, 4, ",");
                if (enabled.equalsIgnoreCase("YES")) {
                    config.config.setMode(DataSourceType.UHFRadio_2);
                }
            }
        } else if (prop.equals("DEVICE.CUR_DATALINK")) {
            // datalinkReady is raised on each OK datalink reply, even one with an empty value.
            // setLbandEnableCommand checks this flag before it switches to L-band.
            datalinkReady = true;
            boolean connect = false;
            String value = splitField(commandOK, 4, ",");
            if (isNotEmpty(value)) {
                deviceInfo.datalink = value;
                // Both spellings mean the receiver reports no datalink. When LBAND.ENABLE has
                // already been seen with YES (lbandEnabled and config.config.autoStart both
                // true), the mode becomes LBand_6 instead. Both flags are then cleared so this
                // happens only once.
                if (value.equalsIgnoreCase("NO_DATALINK") || value.equalsIgnoreCase("NONE")) {
                    if (lbandEnabled && config.config.autoStart) {
                        config.config.setMode(DataSourceType.LBand_6);
                        lbandEnabled = false;
                        datalinkReady = false;
                    }
                    // The None_0 fallback is skipped when the mode is already LBand_6, whether it
                    // was set just above or by an earlier LBAND.ENABLE reply. A receiver that
                    // reports no datalink therefore keeps L-band.
                    if (config.config.getMode() != DataSourceType.LBand_6) {
                        config.config.setMode(DataSourceType.None_0);
                    }
                } else if (value.equals("UHF")) {
                    // Each known datalink word maps to one DataSourceType. Any unrecognised word
                    // falls back to UHF radio.
                    config.config.setMode(DataSourceType.UHFRadio_2);
                } else if (value.equals("NETWORK")) {
                    config.config.setMode(DataSourceType.DeviceInternalNetwork_1);
                } else if (value.equals("EXT")) {
                    config.config.setMode(DataSourceType.ExternalSerialPort_3);
                } else if (value.equals("BLUE")) {
                    config.config.setMode(DataSourceType.SentByFieldControllerApp_4);
                } else if (value.equals("DUAL")) {
                    config.config.setMode(DataSourceType.DUAL_5);
                } else if (value.equals("SBAS")) {
                    config.config.setMode(DataSourceType.SBAS_8);
                } else {
                    config.config.setMode(DataSourceType.UHFRadio_2);
                }

                // After any non-empty datalink value, GeodeticHelper.refresh and
                // SupportUtils.reportBluetoothRadioState run, and connect is set so that the NTRIP
                // step below runs.
                GeodeticHelper.refresh();
                SupportUtils.reportBluetoothRadioState();
                connect = true;
            }
            if (connect) {
                // When corrections come through this app (SentByFieldControllerApp_4) and the
                // saved NTRIP settings ask for auto-connect, the client is configured from those
                // settings and connected, unless it is already connected. Any other datalink
                // closes an open client connection.
                if (DataSourceType.SentByFieldControllerApp_4 == config.config.getMode()) {
                    NtripSettings ntripConfig = NtripConfig.getInstance();
                    if (ntripConfig.isAutoConnect() && !NtripClient.getInstance().isConnected()) {
                        NtripClient.getInstance().configure(ntripConfig.getConnectMode(), ntripConfig.getIp(), ntripConfig.getPort(), ntripConfig.getUsername(), ntripConfig.getPassword(), ntripConfig.getMountpoint(), -1);
                        // isRecDiffData sets whether the client sends GGA automatically. When
                        // forced GGA coordinates are enabled, the saved latitude and longitude are
                        // also passed to setFixedPosition before connecting.
                        boolean allowRTCM = ntripConfig.isRecDiffData();
                        NtripClient.getInstance().setAutoGga(allowRTCM);
                        if (ntripConfig.isForcedGgaCoords()) {
                            NtripClient.getInstance().setFixedPosition(true, ntripConfig.getForcedGgaLat(), ntripConfig.getForcedGgaLon());
                        }
                        NtripClient.getInstance().connect();
                    }
                } else {
                    if (NtripClient.getInstance().isConnected()) {
                        NtripClient.getInstance().disconnect(DisconnectReason.Programmatic);
                    }
                }
            }
        } else if (prop.equals("DEVICE.CUR_LANGUAGE")) {
            // The current language is read but not kept
            splitField(commandOK, 4, ",");
        } else if (prop.equals("DEVICE.AVAILABLE_DATALINK")) {
            // A datalink list that mentions ATLAS, in any case, turns on L-band only when the GNSS
            // board is empty or contains HEMISPHERE, and the GNSS model is empty, P328 or P40. In
            // this path the configuration is reapplied before lbandActive is set.
            String availableDataLink = splitField(commandOK, 4, ",");
            if (isNotEmpty(availableDataLink)) {
                GpsDeviceType deviceModel = com.bratania.cube.config.GpsConfig.getInstance().getDeviceModel();
                ConnectionType connectionType = com.bratania.cube.config.GpsConfig.getInstance().getConnectionType();

                String availableDataLinkUpperCase = availableDataLink.toUpperCase();
                if (!lbandActive && availableDataLinkUpperCase.contains("ATLAS")) {
                    boolean condition1 = deviceInfo.gpsBoard.isEmpty() || deviceInfo.gpsBoard.toUpperCase().contains("HEMISPHERE");
                    boolean condition2 = deviceInfo.identity.model.isEmpty() || deviceInfo.identity.model.equalsIgnoreCase("P328");
                    boolean condition3 = deviceInfo.identity.model.isEmpty() || deviceInfo.identity.model.equalsIgnoreCase("P40");
                    boolean OK = condition1 && (condition2 || condition3);
                    if (OK) {
                        DeviceHandler.getInstance().applyConfig(deviceModel, connectionType, false);
                        lbandActive = true;
                    }
                }
            }
        } else if (prop.equals("DEVICE.AVAILABLE_LANGUAGE") || prop.equals("DEVICE.AVAILABLE_SYSMODE")) {
            // Nothing is kept for these properties
        } else if (prop.equals("DEVICE.POWER_SOURCE")) {
            String powerSource = splitField(commandOK, 4, ",");
            if (isNotEmpty(powerSource)) {
                deviceInfo.powerSource = powerSource;
            }
        } else if (prop.equals("DEVICE.POWER_LEVEL")) {
            String powerLevel = splitField(commandOK, 4, ",");
            if (isNotEmpty(powerLevel)) {
                deviceInfo.powerLevel = powerLevel;
            }
        } else if (prop.equals("DEVICE.ANT_HEIGHT")) {
            // The antenna height in this reply is read but not stored.
            splitField(commandOK, 4, ",");
        } else if (prop.equals("DEVICE.ANT_MEASURE")) {
            // DEVICE.ANT_MEASURE carries code|height. The code selects the error-model mode
            // through AntennaCodes, and AntennaCodes.toCode(5) is passed to NumberParser as the
            // fallback. For 2|1500 the mode comes from code 2 and sigma becomes 1.5. Any exception
            // while parsing is swallowed, so parts applied before the failure stay set.
            String antMeasure = splitField(commandOK, 4, ",");
            if (isNotEmpty(antMeasure)) {
                try {
                    String antMeasureCode = splitField(antMeasure, 0, "\\|");
                    if (isNotEmpty(antMeasureCode)) {
                        int code = NumberParser.parseInt(antMeasureCode, AntennaCodes.toCode(5));
                        config.ephemeris.errorModel.setMode(AntennaCodes.fromCode(code));
                    }

                    String antMeasureHeightStr = splitField(antMeasure, 1, "\\|");
                    if (isNotEmpty(antMeasureHeightStr)) {
                        double antMeasureHeight = NumberParser.parseDouble(antMeasureHeightStr, 0.0);
                        // The receiver reports the height in millimetres
                        config.ephemeris.errorModel.setSigma(antMeasureHeight / 1000d);
                    }
                } catch (Exception e) {
                }
            }
        } else if (prop.equals("DEVICE.RECORD.STATUS")) {
            // Each setter from here on gets the trimmed line commandOK and reads its own value
            // from field 4.
            setRecordStatus(commandOK);
        } else if (prop.equals("DEVICE.RECORD.MODE")) {
            setRecordMode(commandOK);
        } else if (prop.equals("DEVICE.RECORD.CUTANGLE")) {
            setRecordCutAngle(commandOK);
        } else if (prop.equals("DEVICE.RECORD.INTERVAL")) {
            setRecordInterval(commandOK);
        } else if (prop.equals("DEVICE.RECORD.POINTNAME")) {
            setRecordPointName(commandOK);
        } else if (prop.equals("DEVICE.RECORD.PDOP_THRESHOLD")) {
            setRecordPdopThreshold(commandOK);
        } else if (prop.equals("DEVICE.RECORD.AUTO_REC")) {
            setAutoRecord(commandOK);
        } else if (prop.equals("DEVICE.RTK.RECORD_RAW")) {
            setRecordRawEnabled(commandOK);
        } else if (prop.equals("ANTENNA.TYPE")) {
            setAntennaType(commandOK);
        } else if (prop.equals("ANTENNA.R")) {
            setAntennaRadius(commandOK);
        } else if (prop.equals("ANTENNA.H")) {
            setAntennaHeight(commandOK);
        } else if (prop.equals("ANTENNA.HL1")) {
            setAntennaHl1(commandOK);
        } else if (prop.equals("ANTENNA.HL2")) {
            setAntennaHl2(commandOK);
        } else if (prop.equals("GPS.INFO.SERIAL")) {
            setGpsSerial(commandOK);
        } else if (prop.equals("GPS.INFO.MODEL")) {
            setGpsModel(commandOK);
        } else if (prop.equals("GPS.INFO.HARDWARE_VER")) {
            setGpsHardwareVer(commandOK);
        } else if (prop.equals("GPS.INFO.BIOS_VER")) {
            setGpsBiosVer(commandOK);
        } else if (prop.equals("GPS.INFO.FIRMWARE_VER")) {
            setGpsFirmwareVer(commandOK);
        } else if (prop.equals("GPS.INFO.MANUFACTURE_DATE")) {
            setGpsManufactureDate(commandOK);
        } else if (prop.equals("GPS.INFO.FUNCTIONALITY")) {
            setGpsFunctionality(commandOK);
        } else if (prop.equals("GPS.BASE.POSITION")) {
            setBasePosition(commandOK);
        } else if (prop.equals("GPS.BASE.AVAILABLE_DIFF_TYPE")) {
            setBaseAvailableDiffType(commandOK);
        } else if (prop.equals("GPS.BASE.DIFF_TYPE")) {
            setBaseDiffType(commandOK);
        } else if (prop.equals("GPS.BASE.SITE_ID")) {
            setBaseSiteId(commandOK);
        } else if (prop.equals("GPS.BASE.PDOP_THRESHOLD")) {
            setBasePdopThreshold(commandOK);
        } else if (prop.equals("GPS.BASE.DELAY_START")) {
            setBaseDelayStart(commandOK);
        } else if (prop.equals("GPS.BASE.AUTO_BASE")) {
            setBaseAutoBase(commandOK);
        } else if (prop.equals("GPS.ELE_MASK")) {
            setElevationMask(commandOK);
        } else if (prop.equals("GPS.STATUS")) {
            setGpsStatus(commandOK);
        } else if (prop.equals("GPS.RTKQUALITYLEVEL") || prop.equals("SYSTEM.GPS.RTKQUALITYLEVEL")) {
            // Both precision replies write config.time.precision, so the last one to arrive wins.
            // EXTRA_SAFE or SUREFIX give Precise, and any other value gives Normal.
            setPrecisionExtraSafe(commandOK);
        } else if (prop.equals("GPS.RTKFIXMODE") || prop.equals("SYSTEM.GPS.RTKFIXMODE")) {
            setPrecisionSurfix(commandOK);
        } else if (prop.equals("GPS.GPS") || prop.equals("SYSTEM.GPS.GPS")) {
            // GPS turns off only when the value is exactly DISABLE, ignoring case. The other
            // constellations turn off for any value that contains DISABLE.
            setGpsDisable(commandOK);
        } else if (prop.equals("GPS.GLONASS") || prop.equals("SYSTEM.GPS.GLONASS")) {
            setGlonassEnabled(commandOK);
        } else if (prop.equals("GPS.SBAS") || prop.equals("SYSTEM.GPS.SBAS")) {
            // sbasEnabled, galileoEnabled, navicEnabled and qzssEnabled are raised on any OK reply
            // for their constellation, whatever the value. config.algorithm holds the on or off
            // state.
            sbasEnabled = true;
            setSbasEnabled(commandOK);
        } else if (prop.equals("GPS.BEIDOU") || prop.equals("SYSTEM.GPS.BEIDOU")) {
            // The BEIDOU reply goes to setNetworkDisable, which writes config.algorithm.beidou.
            setNetworkDisable(commandOK);
        } else if (prop.equals("GPS.GALILEO") || prop.equals("SYSTEM.GPS.GALILEO")) {
            galileoEnabled = true;
            setEnableFlagA0(commandOK);
        } else if (prop.equals("GPS.NAVIC") || prop.equals("SYSTEM.GPS.NAVIC")) {
            navicEnabled = true;
            setNavicEnabled(commandOK);
        } else if (prop.equals("GPS.QZSS") || prop.equals("SYSTEM.GPS.QZSS")) {
            qzssEnabled = true;
            setQzssEnabled(commandOK);
        } else if (prop.equals("SYSTEM.GPS.LBAND")) {
            setLbandActive(commandOK);
        } else if (prop.equals("RADIO.INFO.SERIAL")) {
            setRadioSerial(commandOK);
        } else if (prop.equals("RADIO.INFO.MODEL")) {
            setRadioModel(commandOK);
        } else if (prop.equals("RADIO.INFO.HARDWARE_VER")) {
            setRadioHardwareVer(commandOK);
        } else if (prop.equals("RADIO.INFO.BIOS_VER")) {
            setRadioBiosVer(commandOK);
        } else if (prop.equals("RADIO.INFO.FIRMWARE_VER")) {
            setRadioFirmwareVer(commandOK);
        } else if (prop.equals("RADIO.INFO.MANUFACTURE_DATE")) {
            setRadioManufactureDate(commandOK);
        } else if (prop.equals("RADIO.BAUD")) {
            setRadioBaud(commandOK);
        } else if (prop.equals("RADIO.MODE")) {
            setRadioMode(commandOK);
        } else if (prop.equals("RADIO.STATUS")) {
            setRadioStatus(commandOK);
        } else if (prop.equals("RADIO.FREQUENCY")) {
            setRadioFrequency(commandOK);
        } else if (prop.equals("RADIO.CHANNELTABLE")) {
        } else if (prop.equals("RADIO.CHANNEL_SPACING")) {
            setRadioChannelSpacing(commandOK);
        } else if (prop.equals("RADIO.FREQ_UPPER_LIMIT")) {
            setRadioFreqUpperLimit(commandOK);
        } else if (prop.equals("RADIO.FREQ_LOWER_LIMIT")) {
            setRadioFreqLowerLimit(commandOK);
        } else if (prop.equals("RADIO.CHANNEL")) {
            setRadioChannel(commandOK);
        } else if (prop.equals("RADIO.POWER")) {
            setRadioPower(commandOK);
        } else if (prop.equals("RADIO.AVAILABLE_MODE")) {
            setRadioAvailableMode(commandOK);
        } else if (prop.equals("NETWORK.INFO.SERIAL")) {
            setNetworkSerial(commandOK);
        } else if (prop.equals("NETWORK.INFO.MODEL")) {
            setNetworkModel(commandOK);
        } else if (prop.equals("NETWORK.INFO.HARDWARE_VER")) {
            setNetworkHardwareVer(commandOK);
        } else if (prop.equals("NETWORK.INFO.BIOS_VER")) {
            setNetworkBiosVer(commandOK);
        } else if (prop.equals("NETWORK.INFO.FIRMWARE_VER")) {
            setNetworkFirmwareVer(commandOK);
        } else if (prop.equals("NETWORK.INFO.MANUFACTURE_DATE")) {
            setNetworkManufactureDate(commandOK);
        } else if (prop.equals("NETWORK.INFO.IMEI")) {
            setNetworkImei(commandOK);
        } else if (prop.equals("NETWORK.STATUS")) {
            setNetworkStatus(commandOK);
        } else if (prop.equals("NETWORK.BAUD")) {
            setNetworkBaud(commandOK);
        } else if (prop.equals("NETWORK.SIGNAL_LEVEL") || prop.equals("NETWORK.GPRS.SIGNAL")) {
            // Both signal property names store the raw value as the NTRIP signal level string.
            setNetworkExtra(commandOK);
        } else if (prop.equals("NETWORK.MODE")
                || prop.equals("NETWORK.CURRENT_NET")) {
            // Both names share one setter, which tells a GET of NETWORK.CURRENT_NET apart from the
            // other forms by the line prefix.
            setNetworkCurrentNet(commandOK);
        } else if (prop.equals("NETWORK.ADDR")) {
            setNetworkAddr(commandOK);
        } else if (prop.equals("NETWORK.PORT")) {
            setNetworkPort(commandOK);
        } else if (prop.equals("NETWORK.BASE_NUMBER")) {
            setNetworkBaseNumber(commandOK);
        } else if (prop.equals("NETWORK.APN") || prop.equals("NETWORK.GPRS.APN")) {
            setApn(commandOK);
        } else if (prop.equals("NETWORK.APNUSER")) {
            setApnUser(commandOK);
        } else if (prop.equals("NETWORK.APNPASS")) {
            setApnPass(commandOK);
        } else if (prop.equals("NETWORK.MOUNTPOINT")) {
            setMountpoint(commandOK);
        } else if (prop.equals("NETWORK.MOUNTPOINTUSERPASS")) {
            setMountpointUserPass(commandOK);
        } else if (prop.equals("NETWORK.UPLOADGGA")) {
            setNetworkUploadGga(commandOK);
        } else if (prop.equals("NETWORK.AUTO_CONNECT")) {
            setNetworkAutoConnect(commandOK);
        } else if (prop.equals("EXTERNAL.BAUD")) {
            setExternalBaud(commandOK);
        } else if (prop.equals("BLUETOOTH.MODEL")) {
            setBluetoothModel(commandOK);
        } else if (prop.equals("DEVICE.LOGLIST")) {
            setLogList(commandOK);
        } else if (prop.equals("GPS.REFSTATION.LOCATION")) {
            setRefStationLocation(commandOK);
        } else if (prop.equals("GPS.REFSTATION.ID")) {
            setRefStationId(commandOK);
        } else if (prop.equals("NETWORK.STATUS")) {
            setNetworkStatus(commandOK);
        } else if (prop.equals("NETWORK.ERRORCODE")) {
            // setNetworkErrorCode first stores the message for the code. When it found a value,
            // the raw code replaces that message: 0400 clears the error text, and any other code
            // is kept as the code itself, so 0411 stays 0411 rather than its message.
            boolean constSet = setNetworkErrorCode(commandOK);
            if (constSet) {
                String value = splitField(commandOK, 4, ",");
                if (value != null && !value.isEmpty()) {
                    String errorCode = splitField(value, 0, "\\*");
                    if (errorCode.equals("0400")) {
                        config.config.ntrip.errorText = "";
                    } else {
                        config.config.ntrip.errorText = errorCode;
                    }
                }
            }
        } else if (prop.equals("DEVICE.RTK.STATUS")) {
            setRtkStatus(commandOK);
        } else if (prop.equals("SENSOR.INFO.MODEL")) {
            setSensorModel(commandOK);
        } else if (prop.equals("SENSOR.INFO.HARDWARE_VER")) {
            setSensorHardwareVer(commandOK);
        } else if (prop.equals("SENSOR.INFO.FIRMWARE_VER")) {
            setSensorFirmwareVer(commandOK);
        } else if (prop.equals("SENSOR.PARAMETER")) {
            setSensorParameter(commandOK);
        } else if (prop.equals("DEVICE.BATTERY_ID")) {
            setBatteryId(commandOK);
        } else if (prop.equals("LBAND.ENABLE")) {
            // This reply and DEVICE.CUR_DATALINK together decide the switch to LBand_6.
            // setLbandEnableCommand describes the handshake.
            setLbandEnableCommand(commandOK);
        } else if (prop.equals("LBAND.FREQ")) {
            setLbandFreq(commandOK);
        } else if (prop.equals("LBAND.BAUD")) {
            setLbandBaud(commandOK);
        } else if (prop.equals("LBAND.SATID")) {
            setLbandSatId(commandOK);
        } else if (prop.equals("LBAND.TYPE")) {
            setLbandType(commandOK);
        } else if (prop.equals("DEVICE.WIFI.MODE")) {
            setWifiMode(commandOK);
        } else if (prop.equals("DEVICE.WIFI.SSID")) {
            setWifiSsid(commandOK);
        } else if (prop.equals("DEVICE.WIFI.PASS")) {
            setWifiPassword(commandOK);
        } else if (prop.equals("DEVICE.WIFI.CLIENTIP")) {
            setWifiClientIp(commandOK);
        } else if (prop.equals("DEVICE.WIFI.STATUS")) {
            setWifiStatus(commandOK);
        } else if (prop.equals("DEVICE.CUR_NETWORK")) {
            setCurrentNetwork(commandOK);
        } else if (prop.equals("DEVICE.AVAILABLE_NETMODE")) {
            setAvailableNetMode(commandOK);
        } else if (prop.equals("DEVICE.WIFI.AVAILABLE_MODE")) {
            setWifiAvailableMode(commandOK);
        } else if (prop.equals("DEVICE.WIFI.LIST")) {
            setWifiList(commandOK);
        } else if (prop.equals("PORTS.REMOTE.ADDR")) {
            setRemoteAddr(commandOK);
        } else if (prop.equals("PORTS.REMOTE.PORT")) {
            setRemotePort(commandOK);
        } else if (prop.equals("PORTS.REMOTE.ACCOUNT")) {
            setRemoteAccount(commandOK);
        } else if (prop.equals("PORTS.REMOTE.PASSWORD")) {
            setRemotePassword(commandOK);
        } else if (prop.equals("PORTS.REMOTE.UPLOAD")) {
            setRemoteUpload(commandOK);
        } else if (prop.equals("GPS.RTKTIMEOUT")) {
            setRtkTimeout(commandOK);
        } else if (prop.equals("GPS.ARTKTIMEOUT")) {
            setArtkTimeout(commandOK);
        } else if (prop.equals("NETWORK.LOCAL_IP")) {
            setLocalIp(commandOK);
        } else if (prop.equals("NETWORK.RELAY")) {
            // relayEnabled, artkOk and gsmBandEnabled are raised on any OK reply for their
            // property, before the setter reads the value.
            relayEnabled = true;
            setRelay(commandOK);
        } else if (prop.equals("GPS.ARTK")) {
            artkOk = true;
            setArtkEnabled(commandOK);
        } else if (prop.equals("NETWORK.GSMBAND")) {
            gsmBandEnabled = true;
            setGsmBand(commandOK);
        }
    }

    /**
     * ARTK is on unless the value is DISABLE or NO, in any case. The result goes to
     * config.config.logEnabled, which setRtkTimeout can also overwrite.
     */
    private void setArtkEnabled(String command) {
        String value = splitField(command, 4, ",");
        if (isNotEmpty(value)) {
            if (value.equalsIgnoreCase("DISABLE") || value.equalsIgnoreCase("NO")) {
                config.config.logEnabled = false;
            } else {
                config.config.logEnabled = true;
            }
        }
    }

    /**
     * Galileo turns off for a value containing DISABLE and on for any other non-empty value. An
     * empty or missing value changes nothing and returns false.
     */
    private boolean setEnableFlagA0(String command) {
        String adapterVersion = splitField(command, 4, ",");
        if (adapterVersion != null && !adapterVersion.isEmpty()) {
            if (adapterVersion.contains("DISABLE")) {
                config.algorithm.galileo = false;
            } else {
                config.algorithm.galileo = true;
            }

            return true;
        }
        return false;
    }

    /**
     * A value containing DISABLE, matched case-sensitively, turns GLONASS off, and any other
     * non-empty value turns it on.
     */
    private boolean setGlonassEnabled(String command) {
        String data = splitField(command, 4, ",");
        if (data == null || data.isEmpty()) {
            return false;
        }

        if (data.contains("DISABLE")) {
            config.algorithm.glonass = false;
        } else {
            config.algorithm.glonass = true;
        }

        return true;
    }

    /**
     * Same rule as GLONASS, written to config.algorithm.navic.
     */
    private boolean setNavicEnabled(String command) {
        String data = splitField(command, 4, ",");
        if (data == null || data.isEmpty()) {
            return false;
        }

        if (data.contains("DISABLE")) {
            config.algorithm.navic = false;
        } else {
            config.algorithm.navic = true;
        }

        return true;
    }

    /**
     * Same rule as GLONASS, written to config.algorithm.qzss.
     */
    private boolean setQzssEnabled(String command) {
        String data = splitField(command, 4, ",");
        if (data == null || data.isEmpty()) {
            return false;
        }

        if (data.contains("DISABLE")) {
            config.algorithm.qzss = false;
        } else {
            config.algorithm.qzss = true;
        }

        return true;
    }

    /**
     * Same rule as GLONASS, written to config.algorithm.sbas.
     */
    private boolean setSbasEnabled(String command) {
        String data = splitField(command, 4, ",");
        if (data == null || data.isEmpty()) {
            return false;
        }

        if (data.contains("DISABLE")) {
            config.algorithm.sbas = false;
        } else {
            config.algorithm.sbas = true;
        }

        return true;
    }

    /**
     * Only an exact DISABLE, in any case, turns GPS off. A value such as GPS_DISABLE still turns
     * it on.
     */
    private boolean setGpsDisable(String command) {
        String data = splitField(command, 4, ",");
        if (data == null || data.isEmpty()) {
            return false;
        }

        if (data.equalsIgnoreCase("DISABLE")) {
            config.algorithm.gps = false;
        } else {
            config.algorithm.gps = true;
        }

        return true;
    }

    /**
     * Writes the BeiDou state with the same DISABLE substring rule as GLONASS.
     */
    private boolean setNetworkDisable(String command) {
        String data = splitField(command, 4, ",");
        if (data == null || data.isEmpty()) {
            return false;
        }

        if (data.contains("DISABLE")) {
            config.algorithm.beidou = false;
        } else {
            config.algorithm.beidou = true;
        }

        return true;
    }

    /**
     * The channel spacing, parsed as a double, is stored in config.config.rtcm.threshold.
     */
    private boolean setRadioChannelSpacing(String command) {
        String adapterVersion = splitField(command, 4, ",");
        if (adapterVersion == null || adapterVersion.isEmpty()) {
            return false;
        }

        double channelSpacing = UnitUtils.parseDouble(adapterVersion);
        config.config.rtcm.threshold = channelSpacing;
        return true;
    }

    /**
     * The upper frequency limit, parsed as a double, is stored in config.config.rtcm.upperLimit.
     */
    private boolean setRadioFreqUpperLimit(String command) {
        String adapterVersion = splitField(command, 4, ",");
        if (adapterVersion == null || adapterVersion.isEmpty()) {
            return false;
        }

        double limit = UnitUtils.parseDouble(adapterVersion);
        config.config.rtcm.upperLimit = limit;
        return true;
    }

    /**
     * The lower frequency limit, parsed as a double, is stored in config.config.rtcm.lowerLimit.
     */
    private boolean setRadioFreqLowerLimit(String command) {
        String adapterVersion = splitField(command, 4, ",");
        if (adapterVersion == null || adapterVersion.isEmpty()) {
            return false;
        }

        double limit = UnitUtils.parseDouble(adapterVersion);
        config.config.rtcm.lowerLimit = limit;
        return true;
    }

    /**
     * A value containing SINGLE sets obs.solution to 1 and keeps the stored coordinates. Any other
     * word sets 2 and, when field 5 is present, reads lat|lon|height from it. For a line ending in
     * a word other than SINGLE, then 30.1|114.2|25.0, latitude 30.1, longitude 114.2 and altitude
     * 25.0 are stored. Field 5 is read from the whole line, not from the value.
     */
    private boolean setBasePosition(String command) {
        String adapterVersion = splitField(command, 4, ",");
        if (adapterVersion == null || adapterVersion.isEmpty()) {
            return false;
        }

        if (adapterVersion.contains("SINGLE")) {
            config.obs.solution = 1;
        } else {
            config.obs.solution = 2;
            String location = splitField(command, 5, ",");
            if (isNotEmpty(location)) {
                String latitude = splitField(location, 0, "\\|");
                double lat = UnitUtils.parseDouble(latitude);
                config.obs.settings.setLatitude(lat);
                String longitude = splitField(location, 1, "\\|");
                double lon = UnitUtils.parseDouble(longitude);
                config.obs.settings.setLongitude(lon);
                String height = splitField(location, 2, "\\|");
                double hgt = UnitUtils.parseDouble(height);
                config.obs.settings.setAltitude(hgt);
            }
        }

        return true;
    }

    /**
     * Stores the offered differential types as an upper-cased, trimmed array split on '|'. For
     * example rtcm3|cmr becomes RTCM3 and CMR.
     */
    private boolean setBaseAvailableDiffType(String command) {
        String data = splitField(command, 4, ",");
        if (isNotEmpty(data)) {
            config.obs.names = data.toUpperCase().trim().split("\\|");
            return true;
        }
        return false;
    }

    /**
     * The order of the checks matters. RTCM32 is matched exactly before RTCM3, while RTCM2 is
     * matched as a substring, so any value containing RTCM2 maps to RTCM_RTK. DGPS maps to
     * RTCM_RTD. An unknown value keeps the previous protocol but still returns true.
     */
    private boolean setBaseDiffType(String command) {
        String value = splitField(command, 4, ",");
        if (value == null || value.isEmpty()) {
            return false;
        }

        if (value.equalsIgnoreCase("RTCM32")) {
            config.time.protocol = CorrectionProtocol2.RTCM32;
        } else if (value.equalsIgnoreCase("RTCM3")) {
            config.time.protocol = CorrectionProtocol2.RTCM3;
        } else if (value.contains("RTCM2")) {
            config.time.protocol = CorrectionProtocol2.RTCM_RTK;
        } else if (value.equalsIgnoreCase("RTCA")) {
            config.time.protocol = CorrectionProtocol2.RTCA;
        } else if (value.equalsIgnoreCase("CMR")) {
            config.time.protocol = CorrectionProtocol2.CMR;
        } else if (value.equalsIgnoreCase("DGPS")) {
            config.time.protocol = CorrectionProtocol2.RTCM_RTD;
        } else if (value.equalsIgnoreCase("NOVATELX")) {
            config.time.protocol = CorrectionProtocol2.NOVATELX;
        } else if (value.equalsIgnoreCase("ROX")) {
            config.time.protocol = CorrectionProtocol2.ROX;
        } else if (value.equalsIgnoreCase("CMRPLUS")) {
            config.time.protocol = CorrectionProtocol2.CMRPlus;
        } else if (value.equalsIgnoreCase("SCMRX")) {
            config.time.protocol = CorrectionProtocol2.sCMRx;
        }

        return true;
    }

    /**
     * The base site id is stored unparsed in config.obs.code.
     */
    private boolean setBaseSiteId(String command) {
        String id = splitField(command, 4, ",");
        if (id != null && !id.isEmpty()) {
            config.obs.code = id;
            return true;
        }
        return false;
    }

    /**
     * The base PDOP threshold, parsed as a double, is stored in config.obs.threshold.
     */
    private boolean setBasePdopThreshold(String command) {
        String pdop = splitField(command, 4, ",");
        if (pdop != null && !pdop.isEmpty()) {
            double d = UnitUtils.parseDouble(pdop);
            config.obs.threshold = d;
            return true;
        }
        return false;
    }

    /**
     * Auto base is on when the value contains YES. Any other non-empty value turns it off.
     */
    private boolean setBaseAutoBase(String command) {
        String adapterVersion = splitField(command, 4, ",");
        if (adapterVersion == null || adapterVersion.isEmpty()) {
            return false;
        }

        if (adapterVersion.contains("YES")) {
            config.obs.enabled = true;
        } else {
            config.obs.enabled = false;
        }

        return true;
    }

    /**
     * The delay start value, parsed as an int, is stored in config.obs.maxAngle.
     */
    private boolean setBaseDelayStart(String command) {
        String delay = splitField(command, 4, ",");
        if (delay != null && !delay.isEmpty()) {
            int i = UnitUtils.parseInt(delay);
            config.obs.maxAngle = i;
            return true;
        }
        return false;
    }

    /**
     * Reports only whether a value was present. The GPS BIOS version is not stored.
     */
    private boolean setGpsBiosVer(String command) {
        String biosVer = splitField(command, 4, ",");
        if (biosVer != null && !biosVer.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Reports only whether a value was present. The GPS manufacture date is not stored.
     */
    private boolean setGpsManufactureDate(String command) {
        String manufactureDate = splitField(command, 4, ",");
        if (manufactureDate != null && !manufactureDate.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Stores the GNSS model in deviceInfo.identity.model, where the DEVICE.AVAILABLE_DATALINK
     * check reads it. P328 and P40, matched exactly, set lbandActive. Unlike the other detection
     * paths, this one does not reapply the configuration.
     */
    private boolean setGpsModel(String command) {
        String model = splitField(command, 4, ",");
        if (model != null && !model.isEmpty()) {
            // Touches the configuration singleton
            com.bratania.cube.config.GpsConfig.getInstance();
            com.bratania.cube.config.GpsConfig.getInstance();
            this.deviceInfo.identity.model = model;

            if (!lbandActive && (model.equals("P328") || model.equals("P40"))) {
                lbandActive = true;
            }

            return true;
        }
        return false;
    }

    private boolean setGpsFirmwareVer(String command) {
        String firmwareVer = splitField(command, 4, ",");
        if (firmwareVer != null && !firmwareVer.isEmpty()) {
            this.deviceInfo.identity.firmware = firmwareVer;
            return true;
        }
        return false;
    }

    /**
     * The functionality string is stored in each case. While lbandActive is false, a list naming
     * ATLAS_10CM, ATLAS_30CM or ATLAS_BASE, in any case, sets it and reapplies the configuration.
     */
    private boolean setGpsFunctionality(String command) {
        String functionality = splitField(command, 4, ",");
        if (functionality != null && !functionality.isEmpty()) {
            this.deviceInfo.identity.functionality = functionality;
            if (!lbandActive) {
                String functionalityUpperCase = functionality.toUpperCase();
                lbandActive = functionalityUpperCase.contains("ATLAS_10CM")
                        || functionalityUpperCase.contains("ATLAS_30CM")
                        || functionalityUpperCase.contains("ATLAS_BASE");
                if (lbandActive) {
                    GpsDeviceType deviceModel = com.bratania.cube.config.GpsConfig.getInstance().getDeviceModel();
                    ConnectionType connectionType = com.bratania.cube.config.GpsConfig.getInstance().getConnectionType();
                    DeviceHandler.getInstance().applyConfig(deviceModel, connectionType, false);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Reports only whether a value was present. The GPS hardware version is not stored.
     */
    private boolean setGpsHardwareVer(String command) {
        String hardwareVer = splitField(command, 4, ",");
        if (hardwareVer != null && !hardwareVer.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * The GNSS serial goes to deviceInfo.identity.serial. The main unit serial is stored
     * separately by the DEVICE.INFO.SERIAL branch.
     */
    private boolean setGpsSerial(String command) {
        String serial = splitField(command, 4, ",");
        if (serial == null || serial.isEmpty()) {
            return false;
        }
        deviceInfo.identity.serial = serial;
        return true;
    }

    /**
     * The Bluetooth model string is stored as sent.
     */
    private boolean setBluetoothModel(String command) {
        String bluetoothModel = splitField(command, 4, ",");
        if (bluetoothModel != null && !bluetoothModel.isEmpty()) {
            this.deviceInfo.bluetoothModel = bluetoothModel;
            return true;
        }
        return false;
    }

    /**
     * Antenna dimensions are scaled by 0.0001 before they are stored, so a height of 1550 becomes
     * 0.155 in antenna.y. Radius, HL1 and HL2 use the same factor and go to x, z and radius.
     */
    private boolean setAntennaHeight(String command) {
        String antennaHeightStr = splitField(command, 4, ",");
        if (antennaHeightStr != null && !antennaHeightStr.isEmpty()) {
            double antennaHeight = UnitUtils.parseDouble(antennaHeightStr);
            this.deviceInfo.antenna.y = antennaHeight * 0.0001d;
            return true;
        }
        return false;
    }

    /**
     * Radius value from field 4, scaled by 0.0001 into antenna.x.
     */
    private boolean setAntennaRadius(String command) {
        String antennaRadiusStr = splitField(command, 4, ",");
        if (antennaRadiusStr != null && !antennaRadiusStr.isEmpty()) {
            double antennaRadius = UnitUtils.parseDouble(antennaRadiusStr);
            this.deviceInfo.antenna.x = antennaRadius * 0.0001d;
            return true;
        }
        return false;
    }

    /**
     * HL1 value from field 4, scaled by 0.0001 into antenna.z.
     */
    private boolean setAntennaHl1(String command) {
        String antennaHl1Str = splitField(command, 4, ",");
        if (antennaHl1Str != null && !antennaHl1Str.isEmpty()) {
            double antennaHl1 = UnitUtils.parseDouble(antennaHl1Str);
            this.deviceInfo.antenna.z = antennaHl1 * 0.0001d;
            return true;
        }
        return false;
    }

    /**
     * HL2 value from field 4, scaled by 0.0001 into antenna.radius.
     */
    private boolean setAntennaHl2(String command) {
        String antennaHl2Str = splitField(command, 4, ",");
        if (antennaHl2Str != null && !antennaHl2Str.isEmpty()) {
            double antennaHl2 = UnitUtils.parseDouble(antennaHl2Str);
            this.deviceInfo.antenna.radius = antennaHl2 * 0.0001d;
            return true;
        }
        return false;
    }

    /**
     * The antenna type name is stored unparsed. setWifiMode may later overwrite it for two models.
     */
    private boolean setAntennaType(String command) {
        String antennaType = splitField(command, 4, ",");
        if (antennaType == null || antennaType.isEmpty()) {
            return false;
        }

        deviceInfo.antenna.name = antennaType;
        return true;
    }

    /**
     * Accepts a rate such as 5HZ or a period such as 2S or plain 2. A rate gives 1000 / hz
     * milliseconds by integer division, so 5HZ gives 200 and 3HZ gives 333. A rate that parses as
     * 0 divides by zero and throws ArithmeticException. A period gives seconds * 1000, so 2S gives
     * 2000. When config.version is 3 the result goes to config.time.intervalMs, otherwise to
     * config.ephemeris.timeoutMs.
     */
    private boolean setRecordInterval(String command) {
        String interval = splitField(command, 4, ",");
        interval = splitField(interval, 0, "\\*");
        if (interval != null && !interval.isEmpty()) {
            if (interval.toUpperCase().contains("HZ")) {
                String hzStr = interval.substring(0, interval.toUpperCase().indexOf("HZ"));
                int hz = UnitUtils.parseInt(hzStr);
                if (config.version == 3) {
                    config.time.intervalMs = 1000 / hz;
                } else {
                    config.ephemeris.timeoutMs = 1000 / hz;
                }
            } else {
                // Everything from the first S onward, in any case, is dropped, so 10S and 10s both
                // read as 10.
                int posOfS = interval.toUpperCase().indexOf('S');
                if (posOfS >= 0) {
                    interval = interval.substring(0, posOfS);
                }

                int second = UnitUtils.parseInt(interval);
                if (config.version == 3) {
                    config.time.intervalMs = second * 1000;
                } else {
                    config.ephemeris.timeoutMs = second * 1000;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The point name goes to config.time.apiKey when config.version is 3 and to
     * config.ephemeris.deviceCode otherwise. config.version is set by the working-mode reply.
     */
    private boolean setRecordPointName(String command) {
        String pointName = splitField(command, 4, ",");
        if (pointName != null && !pointName.isEmpty()) {
            if (config.version == 3) {
                config.time.apiKey = pointName;
            } else {
                config.ephemeris.deviceCode = pointName;
            }
            return true;
        }
        return false;
    }

    /**
     * The record PDOP threshold, parsed as a double, is stored in config.ephemeris.threshold.
     */
    private boolean setRecordPdopThreshold(String command) {
        String pdopThreshold = splitField(command, 4, ",");
        if (pdopThreshold != null && !pdopThreshold.isEmpty()) {
            double d = UnitUtils.parseDouble(pdopThreshold);
            config.ephemeris.threshold = d;
            return true;
        }
        return false;
    }

    /**
     * The L-band frequency, baud, satellite id and type are each stored as raw strings in
     * deviceInfo. An empty value returns false and keeps the old one.
     */
    private boolean setLbandFreq(String command) {
        String freq = splitField(command, 4, ",");
        if (!isNotEmpty(freq)) {
            return false;
        }
        this.deviceInfo.lbandFreq = freq;
        return true;
    }

    private boolean setLbandBaud(String command) {
        String baud = splitField(command, 4, ",");
        if (!isNotEmpty(baud)) {
            return false;
        }
        this.deviceInfo.lbandBaud = baud;
        return true;
    }

    private boolean setLbandSatId(String command) {
        String satId = splitField(command, 4, ",");
        if (!isNotEmpty(satId)) {
            return false;
        }
        this.deviceInfo.lbandSatId = satId;
        return true;
    }

    private boolean setLbandType(String command) {
        String lbandType = splitField(command, 4, ",");
        if (!isNotEmpty(lbandType)) {
            return false;
        }
        this.deviceInfo.lbandType = lbandType;
        return true;
    }

    /**
     * Runs on each OK LBAND.ENABLE reply. Any other model clears both L-band flags and stops here.
     * For the accepted model, lbandEnabled and lbandActive are set and the configuration is
     * reapplied before the value is even read, so an empty value still leaves L-band active.
     */
    private void setLbandEnableCommand(String command) {
        GpsDeviceType deviceModel = com.bratania.cube.config.GpsConfig.getInstance().getDeviceModel();
        ConnectionType connectionType = com.bratania.cube.config.GpsConfig.getInstance().getConnectionType();
        // L-band is only handled for the device model with ordinal 1
        if (deviceModel.ordinal() != 1) {
            lbandEnabled = false;
            lbandActive = false;
            return;
        }
        lbandEnabled = true;
        DeviceHandler.getInstance().applyConfig(deviceModel, connectionType, false);
        lbandActive = true;

        String enable = splitField(command, 4, ",");
        if (!isNotEmpty(enable)) {
            return;
        }

        // This pairs with the NO_DATALINK branch in sendCommand, so the switch to LBand_6 happens
        // whichever reply arrives second. If DEVICE.CUR_DATALINK came first, datalinkReady is set
        // and the mode is None_0, so the switch happens here. If LBAND.ENABLE came first,
        // lbandEnabled stays true and config.config.autoStart is set below, so the datalink
        // branch switches instead. Either path clears both flags so the switch runs only once.
        if (enable.contains("YES")) {
            if (datalinkReady && config.config.getMode() == DataSourceType.None_0) {
                config.config.setMode(DataSourceType.LBand_6);
                lbandEnabled = false;
                datalinkReady = false;
            }
            // autoStart keeps the YES answer for the datalink branch in sendCommand. NO clears it,
            // which stops that branch from switching to L-band.
            config.config.autoStart = true;
        } else {
            config.config.autoStart = false;
        }
    }

    /**
     * The radio mode number, parsed as an int, is stored in config.config.rtcm.channel.
     */
    private boolean setRadioMode(String command) {
        String mode = splitField(command, 4, ",");
        if (mode != null && !mode.isEmpty()) {
            int i = UnitUtils.parseInt(mode);
            config.config.rtcm.channel = i;
            return true;
        }
        return false;
    }

    /**
     * The radio baud, parsed as an int, is stored in config.config.rtcm.baud.
     */
    private boolean setRadioBaud(String command) {
        String baudStr = splitField(command, 4, ",");
        if (baudStr != null && !baudStr.isEmpty()) {
            int i = UnitUtils.parseInt(baudStr);
            config.config.rtcm.baud = i;
            return true;
        }
        return false;
    }

    /**
     * The radio channel number, parsed as an int, is stored in config.config.rtcm.retryCount.
     */
    private boolean setRadioChannel(String command) {
        String channel = splitField(command, 4, ",");
        if (channel != null && !channel.isEmpty()) {
            int i = UnitUtils.parseInt(channel);
            config.config.rtcm.retryCount = i;
            return true;
        }
        return false;
    }

    /**
     * The status code becomes its text through toStatusText. For example 303 gives the
     * SYS_RADIO_NOT_READY message, and an unlisted code gives an empty string.
     */
    private boolean setRadioStatus(String command) {
        String statusStr = splitField(command, 4, ",");
        if (statusStr != null && !statusStr.isEmpty()) {
            statusStr = splitField(statusStr, 0, "\\*");
            int status = UnitUtils.parseInt(statusStr);
            config.config.rtcm.status = toStatusText(status);
            return true;
        }
        return false;
    }

    /**
     * Fills exactly eight frequencies from a '|' separated list, and replaces the array when it
     * does not have eight slots. For 433.5|434.0 slots 0 and 1 get those values, and slots 2 to 7
     * are still overwritten from whatever splitField returns for the missing entries.
     */
    private boolean setRadioFrequency(String command) {
        String freqStr = splitField(command, 4, ",");
        if (freqStr == null || freqStr.isEmpty()) {
            return false;
        }

        if (config.config.rtcm.frequencies.length != 8) {
            config.config.rtcm.frequencies = new double[8];
        }

        for (int i = 0; i < 8; i++) {
            String freqVal = splitField(freqStr, i, "\\|");
            double freq = UnitUtils.parseDouble(freqVal);
            config.config.rtcm.frequencies[i] = freq;
        }
        return true;
    }

    /**
     * HIGH and LOW are substring matches. 100, 200, 500 and 1000 must match exactly; they map to
     * the Hemisphere rates and set highPower. A value that matches none keeps the previous
     * priority and highPower but still returns true.
     */
    private boolean setRadioPower(String command) {
        String power = splitField(command, 4, ",");
        if (power != null && !power.isEmpty()) {
            if (power.indexOf("HIGH") != -1) {
                config.config.rtcm.priority = RateOption.High;
                highPower = false;
            } else if (power.indexOf("LOW") != -1) {
                config.config.rtcm.priority = RateOption.Low;
                highPower = false;
            } else if (power.equalsIgnoreCase("100")) {
                config.config.rtcm.priority = RateOption.Hemisphere_100;
                highPower = true;
            } else if (power.equalsIgnoreCase("200")) {
                config.config.rtcm.priority = RateOption.Hemisphere_200;
                highPower = true;
            } else if (power.equalsIgnoreCase("500")) {
                config.config.rtcm.priority = RateOption.Hemisphere_500;
                highPower = true;
            } else if (power.equalsIgnoreCase("1000")) {
                config.config.rtcm.priority = RateOption.Hemisphere_1000;
                highPower = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Stores the raw list of available radio modes and sets modesKnown, both on the same
     * TrackingParams object.
     */
    private boolean setRadioAvailableMode(String command) {
        String mode = splitField(command, 4, ",");
        if (isNotEmpty(mode)) {
            TrackingParams radio = config.config.rtcm;
            radio.availableModes = mode;
            radio.modesKnown = true;
            return true;
        }
        return false;
    }

    /**
     * The radio identity setters from here to the manufacture date each copy a non-empty value
     * into deviceInfo.radio, and return false for an empty one.
     */
    private boolean setRadioSerial(String command) {
        String serial = splitField(command, 4, ",");
        if (serial != null && !serial.isEmpty()) {
            this.deviceInfo.radio.serial = serial;
            return true;
        }
        return false;
    }

    private boolean setRadioModel(String command) {
        String model = splitField(command, 4, ",");
        if (model != null && !model.isEmpty()) {
            this.deviceInfo.radio.model = model;
            return true;
        }
        return false;
    }

    private boolean setRadioHardwareVer(String command) {
        String hardwareVer = splitField(command, 4, ",");
        if (hardwareVer != null && !hardwareVer.isEmpty()) {
            this.deviceInfo.radio.hardware = hardwareVer;
            return true;
        }
        return false;
    }

    private boolean setRadioBiosVer(String command) {
        String biosVer = splitField(command, 4, ",");
        if (biosVer != null && !biosVer.isEmpty()) {
            this.deviceInfo.radio.bios = biosVer;
            return true;
        }
        return false;
    }

    private boolean setRadioFirmwareVer(String command) {
        String firmwareVer = splitField(command, 4, ",");
        if (firmwareVer != null && !firmwareVer.isEmpty()) {
            this.deviceInfo.radio.firmware = firmwareVer;
            return true;
        }
        return false;
    }

    private boolean setRadioManufactureDate(String command) {
        String manufactureDate = splitField(command, 4, ",");
        if (manufactureDate != null && !manufactureDate.isEmpty()) {
            this.deviceInfo.radio.manufactureDate = manufactureDate;
            return true;
        }
        return false;
    }

    /**
     * The network identity setters from here to the IMEI each copy a non-empty value into
     * deviceInfo.network.
     */
    private boolean setNetworkSerial(String command) {
        String serial = splitField(command, 4, ",");
        if (serial != null && !serial.isEmpty()) {
            this.deviceInfo.network.serial = serial;
            return true;
        }
        return false;
    }

    private boolean setNetworkModel(String command) {
        String model = splitField(command, 4, ",");
        if (model != null && !model.isEmpty()) {
            this.deviceInfo.network.model = model;
            return true;
        }
        return false;
    }

    private boolean setNetworkHardwareVer(String command) {
        String hardwareVer = splitField(command, 4, ",");
        if (hardwareVer != null && !hardwareVer.isEmpty()) {
            this.deviceInfo.network.hardware = hardwareVer;
            return true;
        }
        return false;
    }

    private boolean setNetworkBiosVer(String command) {
        String biosVer = splitField(command, 4, ",");
        if (biosVer != null && !biosVer.isEmpty()) {
            this.deviceInfo.network.bios = biosVer;
            return true;
        }
        return false;
    }

    private boolean setNetworkFirmwareVer(String command) {
        String firmwareVer = splitField(command, 4, ",");
        if (firmwareVer != null && !firmwareVer.isEmpty()) {
            this.deviceInfo.network.firmware = firmwareVer;
            return true;
        }
        return false;
    }

    private boolean setNetworkManufactureDate(String command) {
        String manufactureDate = splitField(command, 4, ",");
        if (manufactureDate != null && !manufactureDate.isEmpty()) {
            this.deviceInfo.network.manufactureDate = manufactureDate;
            return true;
        }
        return false;
    }

    private boolean setNetworkImei(String command) {
        String imei = splitField(command, 4, ",");
        if (imei != null && !imei.isEmpty()) {
            this.deviceInfo.network.imei = imei;
            return true;
        }
        return false;
    }

    /**
     * Works like setRadioStatus, but writes the code's text into config.config.ntrip.status.
     */
    private boolean setNetworkStatus(String command) {
        String statusStr = splitField(command, 4, ",");
        if (statusStr != null && !statusStr.isEmpty()) {
            statusStr = splitField(statusStr, 0, "\\*");
            int status = UnitUtils.parseInt(statusStr);
            config.config.ntrip.status = toStatusText(status);
            return true;
        }
        return false;
    }

    /**
     * The network baud, parsed as an int, is stored in config.config.ntrip.baud.
     */
    private boolean setNetworkBaud(String command) {
        String baud = splitField(command, 4, ",");
        if (baud != null && !baud.isEmpty()) {
            int i = UnitUtils.parseInt(baud);
            config.config.ntrip.baud = i;
            return true;
        }
        return false;
    }

    /**
     * The signal level is stored as the raw string, without parsing.
     */
    private boolean setNetworkExtra(String command) {
        String extra = splitField(command, 4, ",");
        if (extra != null && !extra.isEmpty()) {
            config.config.ntrip.signalLevel = extra;
            return true;
        }
        return false;
    }

    /**
     * A GET of NETWORK.CURRENT_NET maps GPRS to GSM_1, while every other reply handled here maps
     * CSD to GSM_1 instead. Otherwise both branches check in the same order: NTRIP, then PPP or
     * TCP_CLIENT, then CUSTOM3 and CUSTOM2 before CUSTOM, because CUSTOM is a substring of both,
     * then TCP_SERVER, with NTRIP_3 as the default.
     */
    private boolean setNetworkCurrentNet(String command) {
        String networkType;
        if (command.startsWith("@GNSS,GET,NETWORK.CURRENT_NET")) {
            networkType = splitField(command, 4, ",");
            if (networkType == null || networkType.isEmpty()) {
                return false;
            }

            if (networkType.contains("NTRIP")) {
                config.config.ntrip.type = CorrectionProtocol.NTRIP_3;
            } else if (networkType.contains("PPP") || networkType.contains("TCP_CLIENT")) {
                config.config.ntrip.type = CorrectionProtocol.PPP_2;
            } else if (networkType.contains("GPRS")) {
                config.config.ntrip.type = CorrectionProtocol.GSM_1;
            } else if (networkType.contains("CUSTOM3")) {
                config.config.ntrip.type = CorrectionProtocol.Huace_6;
            } else if (networkType.contains("CUSTOM2")) {
                config.config.ntrip.type = CorrectionProtocol.ZHD_5;
            } else if (networkType.contains("CUSTOM")) {
                config.config.ntrip.type = CorrectionProtocol.Custom_4;
            } else if (networkType.contains("TCP_SERVER")) {
                config.config.ntrip.type = CorrectionProtocol.TCPServer_7;
            } else {
                config.config.ntrip.type = CorrectionProtocol.NTRIP_3;
            }
        } else {
            networkType = splitField(command, 4, ",");
            if (networkType == null || networkType.isEmpty()) {
                return false;
            }

            if (networkType.contains("NTRIP")) {
                config.config.ntrip.type = CorrectionProtocol.NTRIP_3;
            } else if (networkType.contains("PPP") || networkType.contains("TCP_CLIENT")) {
                config.config.ntrip.type = CorrectionProtocol.PPP_2;
            } else if (networkType.contains("CSD")) {
                config.config.ntrip.type = CorrectionProtocol.GSM_1;
            } else if (networkType.contains("CUSTOM3")) {
                config.config.ntrip.type = CorrectionProtocol.Huace_6;
            } else if (networkType.contains("CUSTOM2")) {
                config.config.ntrip.type = CorrectionProtocol.ZHD_5;
            } else if (networkType.contains("CUSTOM")) {
                config.config.ntrip.type = CorrectionProtocol.Custom_4;
            } else if (networkType.contains("TCP_SERVER")) {
                config.config.ntrip.type = CorrectionProtocol.TCPServer_7;
            } else {
                config.config.ntrip.type = CorrectionProtocol.NTRIP_3;
            }
        }
        return true;
    }

    /**
     * The network address is written to the sum field of the CentroidAccumulator held in
     * clientInfo.second. setNetworkPort writes count in the same object. If that slot holds
     * another type, the cast throws ClassCastException.
     */
    private boolean setNetworkAddr(String command) {
        String addr = splitField(command, 4, ",");
        if (addr != null && !addr.isEmpty()) {
            ((CentroidAccumulator) config.config.ntrip.clientInfo.second).sum = addr;
            return true;
        }
        return false;
    }

    /**
     * 2101 is passed to NumberParser.parseInt as the fallback for the port.
     */
    private boolean setNetworkPort(String command) {
        String p = splitField(command, 4, ",");
        if (p != null && !p.isEmpty()) {
            ((CentroidAccumulator) config.config.ntrip.clientInfo.second).count = NumberParser.parseInt(p, 2101);
            return true;
        }
        return false;
    }

    /**
     * The base number is stored as a string in ntrip.auth.data.
     */
    private boolean setNetworkBaseNumber(String command) {
        String number = splitField(command, 4, ",");
        if (number != null && !number.isEmpty()) {
            config.config.ntrip.auth.data = number;
            return true;
        }
        return false;
    }

    /**
     * The APN, its user and its password fill userInfo first, second and third. An empty user or
     * password is stored as an empty string and clears the old one, while an empty APN leaves the
     * previous APN in place.
     */
    private boolean setApn(String command) {
        String apn = splitField(command, 4, ",");
        if (apn == null || apn.isEmpty()) {
            return false;
        }
        config.config.ntrip.userInfo.first = apn;
        return true;
    }

    private boolean setApnUser(String command) {
        String apnUser = splitField(command, 4, ",");
        if (apnUser != null && !apnUser.isEmpty()) {
            config.config.ntrip.userInfo.second = apnUser;
            return true;
        }
        config.config.ntrip.userInfo.second = "";
        return false;
    }

    private boolean setApnPass(String command) {
        String apnPass = splitField(command, 4, ",");
        if (apnPass != null && !apnPass.isEmpty()) {
            config.config.ntrip.userInfo.third = apnPass;
            return true;
        }
        config.config.ntrip.userInfo.third = "";
        return false;
    }

    /**
     * The mountpoint name goes to clientInfo.first. The user and password for it are kept in the
     * DualSlot in clientInfo.third.
     */
    private boolean setMountpoint(String command) {
        String mountpoint = splitField(command, 4, ",");
        if (mountpoint != null && !mountpoint.isEmpty()) {
            config.config.ntrip.clientInfo.first = mountpoint;
            return true;
        }
        return false;
    }

    /**
     * Splits user|pass on '|' into the DualSlot kept in clientInfo.third, so u1|p1 stores u1 as
     * first and p1 as second.
     */
    private boolean setMountpointUserPass(String command) {
        String userPass = splitField(command, 4, ",");
        if (userPass != null && !userPass.isEmpty()) {
            String user = splitField(userPass, 0, "\\|");
            ((DualSlot) config.config.ntrip.clientInfo.third).first = user;
            String pass = splitField(userPass, 1, "\\|");
            ((DualSlot) config.config.ntrip.clientInfo.third).second = pass;
            return true;
        }
        return false;
    }

    /**
     * The GGA upload value, parsed as an int, is stored in ntrip.retryCount.
     */
    private boolean setNetworkUploadGga(String command) {
        String uploadGga = splitField(command, 4, ",");
        if (uploadGga != null && !uploadGga.isEmpty()) {
            int i = UnitUtils.parseInt(uploadGga);
            config.config.ntrip.retryCount = i;
            return true;
        }
        return false;
    }

    /**
     * Any value containing NO, which includes words such as NONE, turns ntrip.useTls off. Any
     * other non-empty value turns it on.
     */
    private boolean setNetworkAutoConnect(String command) {
        String autoConnect = splitField(command, 4, ",");
        if (autoConnect == null || autoConnect.isEmpty()) {
            return false;
        }

        if (autoConnect.contains("NO")) {
            config.config.ntrip.useTls = false;
        } else {
            config.config.ntrip.useTls = true;
        }

        return true;
    }

    /**
     * The external port baud, parsed as an int, is stored in config.config.serial.baudRate.
     */
    private boolean setExternalBaud(String command) {
        String baud = splitField(command, 4, ",");
        if (baud != null && !baud.isEmpty()) {
            int i = UnitUtils.parseInt(baud);
            config.config.serial.baudRate = i;
            return true;
        }
        return false;
    }

    /**
     * Reads up to eight '|' separated entries of the form TAG:rate for the NMEA sentences GGA,
     * ZDA, GSA, GSV, GST, VTG, RMC and GLL. For GGA:1|GSV:5, config.rtk.gga becomes 1 and gsv
     * becomes 5. Entries of four characters or fewer and unknown tags are skipped, and a repeated
     * tag overwrites the earlier rate.
     */
    private boolean setLogList(String command) {
        String rateStr = splitField(command, 4, ",");
        if (rateStr != null && !rateStr.isEmpty()) {
            for (int i = 0; i < 8; i++) {
                String fun = splitField(rateStr, i, "\\|");
                if (fun.length() > 4) {
                    int rate = UnitUtils.parseInt(fun.substring(4));
                    if (fun.substring(0, 4).equals("GGA:")) {
                        config.rtk.gga = rate;
                    } else if (fun.substring(0, 4).equals("ZDA:")) {
                        config.rtk.zda = rate;
                    } else if (fun.substring(0, 4).equals("GSA:")) {
                        config.rtk.gsa = rate;
                    } else if (fun.substring(0, 4).equals("GSV:")) {
                        config.rtk.gsv = rate;
                    } else if (fun.substring(0, 4).equals("GST:")) {
                        config.rtk.gst = rate;
                    } else if (fun.substring(0, 4).equals("VTG:")) {
                        config.rtk.vtg = rate;
                    } else if (fun.substring(0, 4).equals("RMC:")) {
                        config.rtk.rmc = rate;
                    } else if (fun.substring(0, 4).equals("GLL:")) {
                        config.rtk.gll = rate;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The reference station id is stored unparsed through refStation.setId.
     */
    private boolean setRefStationId(String command) {
        String value = splitField(command, 4, ",");
        if (value != null && !value.isEmpty()) {
            this.deviceInfo.refStation.setId(value);
            return true;
        }
        return false;
    }

    /**
     * Reads x|y|z, in that order, from field 4 and stores each, parsed as a double, in
     * deviceInfo.refStation.
     */
    private boolean setRefStationLocation(String command) {
        String location = splitField(command, 4, ",");
        if (location != null && !location.isEmpty()) {
            String value = splitField(location, 0, "\\|");
            double x = UnitUtils.parseDouble(value);
            this.deviceInfo.refStation.setX(x);
            value = splitField(location, 1, "\\|");
            double y = UnitUtils.parseDouble(value);
            this.deviceInfo.refStation.setY(y);
            value = splitField(location, 2, "\\|");
            double z = UnitUtils.parseDouble(value);
            this.deviceInfo.refStation.setZ(z);
            return !(Math.abs(this.deviceInfo.refStation.getX()) < 1.0E-6D && Math.abs(this.deviceInfo.refStation.getY()) < 1.0E-6D && Math.abs(this.deviceInfo.refStation.getY()) < 1.0E-6D);
        }
        return false;
    }

    /**
     * If WorkState.fromCode throws IllegalArgumentException for the parsed code, the RTK status
     * becomes WorkState.None instead.
     */
    private boolean setRtkStatus(String command) {
        String adapterVersion = splitField(command, 4, ",");
        if (adapterVersion == null || adapterVersion.isEmpty()) {
            return false;
        }

        int code = UnitUtils.parseInt(adapterVersion);
        try {
            this.deviceInfo.rtkStatus = WorkState.fromCode(code);
        } catch (IllegalArgumentException e) {
            this.deviceInfo.rtkStatus = WorkState.None;
        }
        return true;
    }

    /**
     * The sensor type is reset to None before parsing, so a reply naming no known sensor clears
     * it. SENSOR or TILT-SURVEY give Incline, and E-BUBBLE gives E_Bubble. For Incline,
     * TILT-SURVEY3 sets head mode 4 and other models set mode 3. Exceptions inside the try are
     * swallowed.
     */
    private void setSensorModel(String command) {
        deviceInfo.sensorType = LevelSensorType.None;
        String model = splitField(command, 4, ",");
        model = splitField(model, 0, "\\*");
        try {
            if (model.contains("SENSOR") || model.contains("TILT-SURVEY")) {
                deviceInfo.sensorType = LevelSensorType.Incline;

            } else if (model.contains("E-BUBBLE")) {
                deviceInfo.sensorType = LevelSensorType.E_Bubble;
            }
            if (deviceInfo.sensorType == LevelSensorType.Incline) {
                if (model.contains("TILT-SURVEY3")) {
                    HeadMode.getInstance().setMode(4);
                } else {
                    HeadMode.getInstance().setMode(3);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reports only whether a value was present. The sensor hardware version is not stored.
     */
    private boolean setSensorHardwareVer(String command) {
        String hardwareVer = splitField(command, 4, ",");
        hardwareVer = splitField(hardwareVer, 0, "\\*");
        if (hardwareVer != null) {
            return true;
        }
        return false;
    }

    /**
     * Any non-null value is stored as the sensor firmware, an empty string included.
     */
    private boolean setSensorFirmwareVer(String command) {
        String firmwareVer = splitField(command, 4, ",");
        firmwareVer = splitField(firmwareVer, 0, "\\*");
        if (firmwareVer != null) {
            this.deviceInfo.sensorFirmware = firmwareVer;
            return true;
        }
        return false;
    }

    /**
     * A non-null sensor parameter is passed to HeadMode.logMessage.
     */
    private boolean setSensorParameter(String command) {
        String parameter = splitField(command, 4, ",");
        parameter = splitField(parameter, 0, "\\*");
        if (parameter != null) {
            HeadMode.getInstance().logMessage(parameter);
            return true;
        }
        return false;
    }

    /**
     * Handles two reply forms. A GET of SYSTEM.GPS.LBAND is on only when its value is exactly
     * ENABLE. Any other line is judged by its status field alone, and OK means on.
     */
    private boolean setLbandActive(String command) {
        if (command.startsWith("@GNSS,GET,SYSTEM.GPS.LBAND")) {
            String enable = splitField(command, 4, ",");
            if (enable == null) {
                return false;
            }
            this.lbandActive = enable.equals("ENABLE");
        } else {
            String status = splitField(command, 3, ",");
            if (status == null) {
                return false;
            }
            this.lbandActive = status.equals("OK");
        }
        return true;
    }

    /**
     * The battery id is stored after a split on '*'. Lines passed in from sendCommand already end
     * before the trailer.
     */
    private boolean setBatteryId(String command) {
        String batteryId = splitField(command, 4, ",");
        if (batteryId != null && !batteryId.isEmpty()) {
            this.deviceInfo.batteryId = splitField(batteryId, 0, "\\*");
            return true;
        }
        return false;
    }

    /**
     * SUREFIX, in any case, gives Precise and any other value gives Normal. The RTKQUALITYLEVEL
     * reply writes the same field.
     */
    private boolean setPrecisionSurfix(String command) {
        String precisionSurfix = splitField(command, 4, ",");
        if (precisionSurfix == null || precisionSurfix.isEmpty()) {
            return false;
        }
        if (precisionSurfix.equalsIgnoreCase("SUREFIX")) {
            config.time.precision = PrecisionMode.Precise;
        } else {
            config.time.precision = PrecisionMode.Normal;
        }
        return true;
    }

    /**
     * EXTRA_SAFE, in any case, gives Precise and any other value gives Normal. The RTKFIXMODE
     * reply writes the same field.
     */
    private boolean setPrecisionExtraSafe(String command) {
        String extraSafe = splitField(command, 4, ",");
        if (extraSafe == null || extraSafe.isEmpty()) {
            return false;
        }
        if (extraSafe.equalsIgnoreCase("EXTRA_SAFE")) {
            config.time.precision = PrecisionMode.Precise;
        } else {
            config.time.precision = PrecisionMode.Normal;
        }
        return true;
    }

    /**
     * config.ephemeris.enabled is also written by setRecordMode, so whichever of the two replies
     * arrives last decides auto recording.
     */
    private boolean setAutoRecord(String command) {
        String autoRec = splitField(command, 4, ",");
        if (autoRec == null || autoRec.isEmpty()) {
            return false;
        }
        if (autoRec.contains("YES")) {
            config.ephemeris.enabled = true;
        } else {
            config.ephemeris.enabled = false;
        }
        return true;
    }

    /**
     * The elevation mask, parsed as an int, is stored in config.time.retries.
     */
    private boolean setElevationMask(String command) {
        String elevationMaskStr = splitField(command, 4, ",");
        if (elevationMaskStr == null || elevationMaskStr.isEmpty()) {
            return false;
        }
        int i = UnitUtils.parseInt(elevationMaskStr);
        config.time.retries = i;
        return true;
    }

    /**
     * The cut angle, parsed as an int, goes to config.ephemeris.updateRate. An exception while
     * parsing returns false and keeps the old value.
     */
    private boolean setRecordCutAngle(String command) {
        String cutAngle = splitField(command, 4, ",");
        if (cutAngle != null && !cutAngle.isEmpty()) {
            try {
                int i = UnitUtils.parseInt(cutAngle);
                config.ephemeris.updateRate = i;
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * A value containing AUTO turns config.ephemeris.enabled on, and any other non-empty value
     * turns it off.
     */
    private boolean setRecordMode(String command) {
        String recMode = splitField(command, 4, ",");
        if (isNotEmpty(recMode)) {
            if (recMode.contains("AUTO")) {
                config.ephemeris.enabled = true;
            } else {
                config.ephemeris.enabled = false;
            }
            return true;
        }
        return false;
    }

    /**
     * The GPS status is stored as the raw string in config.time.status.
     */
    private boolean setGpsStatus(String command) {
        String gpsStatus = splitField(command, 4, ",");
        if (gpsStatus == null || gpsStatus.isEmpty()) {
            return false;
        }
        config.time.status = gpsStatus;
        return true;
    }

    /**
     * YES or NO sets config.time.useProxy. After that, an event is posted with whether the record
     * status is 502, on every such reply and not only on change. A value with neither word changes
     * nothing but still returns true.
     */
    private boolean setRecordRawEnabled(String command) {
        String rhs = splitField(command, 4, ",");
        if (rhs != null && !rhs.isEmpty()) {
            if (rhs.contains("YES") || rhs.contains("NO")) {
                if (rhs.contains("YES")) {
                    config.time.useProxy = true;
                } else {
                    config.time.useProxy = false;
                }
                boolean recording = config.ephemeris.status == 502;
                EventPoster.postBooleanEvent(recording);
            }
            return true;
        }
        return false;
    }

    /**
     * The record status code is kept both as a number and as text. GPS.OBSERVE and
     * setRecordRawEnabled compare the number with 502.
     */
    private boolean setRecordStatus(String command) {
        String recStatus = splitField(command, 4, ",");
        if (!isNotEmpty(recStatus)) {
            return false;
        }
        recStatus = splitField(recStatus, 0, "\\*");

        int statusCode = UnitUtils.parseInt(recStatus);
        config.ephemeris.status = statusCode;
        config.ephemeris.statusText = toStatusText(statusCode);
        return true;
    }

    /**
     * Only the exact word CONNECT marks Wi-Fi as up in masterConfig.enabled. The Wi-Fi setters
     * accept empty values and reject only a missing field.
     */
    private boolean setWifiStatus(String command) {
        String wifiStatus = splitField(command, 4, ",");
        if (wifiStatus == null) {
            return false;
        }
        if (wifiStatus.equals("CONNECT")) {
            config.config.ntrip.masterConfig.enabled = true;
        } else {
            config.config.ntrip.masterConfig.enabled = false;
        }
        return true;
    }

    /**
     * The current network string is stored in config.config.ntrip.host.
     */
    private boolean setCurrentNetwork(String command) {
        String type = splitField(command, 4, ",");
        if (type == null) {
            return false;
        }
        config.config.ntrip.host = type;
        return true;
    }

    /**
     * The available network modes string is stored in ntrip.availableNetModes. setWifiMode
     * overwrites it for the S500 RTK.
     */
    private boolean setAvailableNetMode(String networkTypeAvailable) {
        String type = splitField(networkTypeAvailable, 4, ",");
        if (type == null) {
            return false;
        }
        config.config.ntrip.availableNetModes = type;
        return true;
    }

    /**
     * Stores the Wi-Fi mode in masterConfig.user, then writes fixed antenna values for two models.
     * The S500 RTK also gets the available net modes WIFI|GPRS. These constants replace any values
     * read from ANTENNA replies, so the result depends on which reply arrives last.
     */
    private boolean setWifiMode(String command) {
        String mode = splitField(command, 4, ",");
        if (mode == null) {
            return false;
        }
        this.config.config.ntrip.masterConfig.user = mode;
        if (device.isBrataniaS500Rtk()) {
            this.config.config.ntrip.availableNetModes = "WIFI|GPRS";
            this.deviceInfo.antenna.name = "STXM500";
            this.deviceInfo.antenna.y = 0.0d;
            this.deviceInfo.antenna.z = 0.1550000011920929d;
            this.deviceInfo.antenna.radius = 0.1550000011920929d;
            this.deviceInfo.antenna.x = 0.0d;
        } else if (device.isBrataniaS580RTK()) {
            this.deviceInfo.antenna.name = "STXM580";
            this.deviceInfo.antenna.y = 0.0d;
            this.deviceInfo.antenna.z = 0.12150000035762787d;
            this.deviceInfo.antenna.radius = 0.11649999767541885d;
            this.deviceInfo.antenna.x = 0.0d;
        }

        return true;
    }

    /**
     * The SSID, password, client IP, network list and available mode go into the masterConfig
     * fields host, port, mountPoint, password and role, in that order.
     */
    private boolean setWifiSsid(String command) {
        String ssid = splitField(command, 4, ",");
        if (ssid == null) {
            return false;
        }
        config.config.ntrip.masterConfig.host = ssid;
        return true;
    }

    private boolean setWifiPassword(String command) {
        String password = splitField(command, 4, ",");
        if (password == null) {
            return false;
        }
        config.config.ntrip.masterConfig.port = password;
        return true;
    }

    private boolean setWifiClientIp(String command) {
        String clientIp = splitField(command, 4, ",");
        if (clientIp == null) {
            return false;
        }
        config.config.ntrip.masterConfig.mountPoint = clientIp;
        return true;
    }

    private boolean setWifiList(String command) {
        String list = splitField(command, 4, ",");
        if (list == null) {
            return false;
        }
        config.config.ntrip.masterConfig.password = list;
        return true;
    }

    private boolean setWifiAvailableMode(String command) {
        String mode = splitField(command, 4, ",");
        if (mode == null) {
            return false;
        }
        config.config.ntrip.masterConfig.role = mode;
        return true;
    }

    /**
     * The remote settings store whatever arrives, an empty value included; only a missing field
     * returns false.
     */
    private boolean setRemoteAddr(String command) {
        String addr = splitField(command, 4, ",");
        if (addr == null) {
            return false;
        }
        config.remote.host = addr;
        return true;
    }

    /**
     * The port is parsed as an int. The upload value below is parsed the same way into
     * config.remote.timeoutSeconds.
     */
    private boolean setRemotePort(String command) {
        String port = splitField(command, 4, ",");
        if (port == null) {
            return false;
        }
        config.remote.port = UnitUtils.parseInt(port);
        return true;
    }

    private boolean setRemoteAccount(String command) {
        String remoteAccount = splitField(command, 4, ",");
        if (remoteAccount == null) {
            return false;
        }
        config.remote.mountPoint = remoteAccount;
        return true;
    }

    private boolean setRemotePassword(String command) {
        String remotePassword = splitField(command, 4, ",");
        if (remotePassword == null) {
            return false;
        }
        config.remote.password = remotePassword;
        return true;
    }

    private boolean setRemoteUpload(String command) {
        String remoteUpload = splitField(command, 4, ",");
        if (remoteUpload == null) {
            return false;
        }
        config.remote.timeoutSeconds = UnitUtils.parseInt(remoteUpload);
        return true;
    }

    /**
     * Stores the RTK timeout. Unless an ARTK timeout reply has already set artkTimeoutFlag, a
     * value of 30 or more is replaced with ArtkConfig's timeout and turns logEnabled on, while a
     * smaller value turns it off. For 45 the stored timeout becomes the ArtkConfig value; for 10
     * it stays 10 and logging goes off.
     */
    private boolean setRtkTimeout(String command) {
        String timeout = splitField(command, 4, ",");
        if (timeout == null) {
            return false;
        }
        this.deviceInfo.rtkTimeout = UnitUtils.parseInt(timeout);
        if (!this.deviceInfo.artkTimeoutFlag) {
            if (this.deviceInfo.rtkTimeout >= 30) {
                this.deviceInfo.rtkTimeout = ArtkConfig.getInstance().getTimeout();
                config.config.logEnabled = true;
            } else {
                config.config.logEnabled = false;
            }
        }
        return true;
    }

    /**
     * Raises artkTimeoutFlag before reading the value, so even a reply with no value stops
     * setRtkTimeout from deriving logEnabled afterwards.
     */
    private boolean setArtkTimeout(String command) {
        deviceInfo.artkTimeoutFlag = true;
        String timeout = splitField(command, 4, ",");
        if (timeout == null) {
            return false;
        }
        // The value is parsed but not kept
        UnitUtils.parseInt(timeout);
        return true;
    }

    /**
     * The local IP is stored only when isNotEmpty accepts it.
     */
    private boolean setLocalIp(String command) {
        String localIp = splitField(command, 4, ",");
        if (!isNotEmpty(localIp)) {
            return false;
        }
        config.config.ntrip.localIp = localIp;
        return true;
    }

    /**
     * The relay value from field 4 is stored in config.config.ntrip.autoReconnect.
     */
    private void setRelay(String command) {
        String relay = splitField(command, 4, ",");
        if (!isNotEmpty(relay)) {
            return;
        }
        if (relay.contains("ENABLE")) {
            config.config.ntrip.autoReconnect = true;
        } else {
            config.config.ntrip.autoReconnect = false;
        }
    }

    /**
     * Stores the message for the code and returns true. The NETWORK.ERRORCODE branch in
     * sendCommand then replaces this text with the raw code.
     */
    private boolean setNetworkErrorCode(String command) {
        String transportCode = splitField(command, 4, ",");
        if (transportCode == null || transportCode.isEmpty()) {
            return false;
        }

        transportCode = splitField(transportCode, 0, "\\*");
        int code = UnitUtils.parseInt(transportCode);
        config.config.ntrip.errorText = toStatusText(code);
        return true;
    }

    /**
     * Any GSM band value other than NO, in any case, turns ntrip.sendNmea on.
     */
    private void setGsmBand(String command) {
        String band = splitField(command, 4, ",");
        if (!isNotEmpty(band)) {
            return;
        }

        if (band.equalsIgnoreCase("NO")) {
            config.config.ntrip.sendNmea = false;
        } else {
            config.config.ntrip.sendNmea = true;
        }
    }
}
