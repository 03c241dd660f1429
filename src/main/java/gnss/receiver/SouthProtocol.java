/*
 * Builds the ordered command lists that set up a GNSS receiver, mixing hex-framed binary commands
 * with plain text commands. Each command is queued as a CommandRequest that carries the text to
 * send, a resend interval, a retry count and the reply text it expects. Every builder appends to
 * the inherited messageList and returns that same list. Builders that call each other therefore
 * produce one combined sequence in call order: buildFullConfig and buildExtendedRequest call
 * buildSetup, buildSetup calls buildReset, and buildInfoRequest calls buildQuery. encodeCommand
 * turns a space-separated token string into a framed hex string and is shared by several builders.
 * The brand field, set through onCommand, decides which dialect buildFullConfig and
 * buildExtendedRequest emit, so it has to be set before those calls.
 */
package gnss.receiver;

import com.bratania.cube.v5.R;

import java.util.ArrayList;
import java.util.Locale;

import app.activity.AppHelper;
import app.activity.ParseStringList;
import app.command.Command;
import app.command.CommandRequest;
import com.bratania.cube.LocalizedFormat;
import app.gnss2.DualSlot;
import app.gnss2.CentroidAccumulator;
import app.gnss2.AlgorithmSettings;
import app.gnss2.ConnectionConfig;
import app.gnss2.ConnectionSettings;
import app.gnss2.ConnectionSettings2;
import app.gnss2.Config2;
import app.gnss2.CoordinateSettings;
import app.gnss2.CorrectionProtocol;
import app.gnss2.CorrectionProtocol2;
import app.gnss2.DataSourceType;
import app.gnss2.DefaultSettings;
import app.gnss2.TrackingParams;
import network.ApnInfo;
import util.StringUtils;
import text.StringFormat;
import com.bratania.base.UnitUtils;
import com.bratania.device.GpsDeviceType;

/**
 * Fills the messageList inherited from DeviceHandler. Builders do not create their own lists, so
 * the caller's resetList flag and the nesting of builder calls decide what has already been queued
 * ahead of the new commands.
 */
public class SouthProtocol extends DeviceHandler {
    /**
     * Starts at the brand that buildFullConfig and buildExtendedRequest test first. Until
     * onCommand replaces it, both builders take that first branch.
     */
    protected GnssBrand brand = GnssBrand._Novatel_0;

    /**
     * Parses s as space-separated tokens: a letter followed by text. 'A' copies one character, 'C'
     * writes one byte, 'I' writes two bytes and 'L' writes four. Returns the frame as uppercase
     * two-digit hex bytes separated by single spaces. The frame is the fixed start byte, the
     * command byte b, its complement, a two-byte payload length (low byte first), the payload
     * bytes, and a final XOR byte over everything before it.
     */
    public String encodeCommand(byte b, String s) {
        // The array holds 6 header and check bytes plus s.length() + 14 payload bytes. An L token
        // gives four bytes from as few as two characters, so more than thirteen tokens like "L1"
        // would need more room than this. For example, 14 of them give s.length() 41 and an array
        // of 61, but need 62 bytes.
        byte[] da = new byte[6 + s.length() + 14];
        da[0] = 0x24;
        da[1] = b;
        // The third byte is the command byte with every bit flipped. For example, b 0x34 gives
        // 0xCB and b 0x3B gives 0xC4.
        da[2] = (byte) (da[1] ^ 0xFF);
        int c, ic = 0;
        ParseStringList psc;
        psc = new ParseStringList();
        // ss is the number of tokens. The index ic counts payload bytes written so far, and every
        // write uses ++ic + 4, so the first payload byte lands at index 5, just after the length
        // bytes at 3 and 4.
        int ss = psc.split2(s, ' ');
        for (int i = 0; i < ss; i++) {
            String ps1 = psc.getParseString(i, false).toText();
            byte[] bt = ps1.getBytes();
            if (bt.length > 1) {
                switch (bt[0]) {
                    case 'A':
                    case 'a': {
                        // Copies only the byte right after the letter, so "aX" yields the byte of
                        // 'X' and anything beyond it is dropped. getBytes uses the platform
                        // default charset, so a character that encodes to more than one byte
                        // contributes only its first byte.
                        da[++ic + 4] = bt[1];
                        break;
                    }
                    case 'C':
                    case 'c': {
                        // The value is cut to its low 8 bits by the byte cast. For example, "C300"
                        // writes 0x2C.
                        c = UnitUtils.parseInt(new String(bt, 1, bt.length - 1));
                        da[++ic + 4] = (byte) c;
                        break;
                    }
                    case 'I':
                    case 'i': {
                        // 16-bit value, low byte first
                        c = UnitUtils.parseInt(new String(bt, 1, bt.length - 1));
                        // For example, "I300" gives 300 % 256 = 44 and 300 / 256 = 1, so the
                        // payload gets 2C 01.
                        da[++ic + 4] = (byte) (c % 256);
                        da[++ic + 4] = (byte) (c / 256);
                        break;
                    }
                    case 'L':
                    case 'l': {
                        // 32-bit value: low word first, each word high byte first
                        c = UnitUtils.parseInt(new String(bt, 1, bt.length - 1));
                        // For example, "L70000" gives high 1 and low 4464 (0x1170), so the payload
                        // gets 11 70 00 01.
                        int high = c / 65536;
                        int low = c % 65536;
                        da[++ic + 4] = (byte) (low / 256);
                        da[++ic + 4] = (byte) (low % 256);
                        da[++ic + 4] = (byte) (high / 256);
                        da[++ic + 4] = (byte) (high % 256);
                        break;
                    }
                }
            }
        }
        psc.reset();
        // The payload length is split into two bytes, low first. One payload byte gives 01 00; 300
        // bytes would give 2C 01.
        c = ic / 256;
        da[3] = (byte) (ic - c * 256);
        da[4] = (byte) c;
        // XORs every byte from index 0 through 4 + ic. The bytes are signed and sign-extend into
        // the int, but the byte cast below keeps only the low 8 bits, which are the plain byte
        // XOR. For example, encodeCommand(0x34, "0") gives 24 ^ 34 ^ CB ^ 00 ^ 00 = DB.
        int sum = da[0];
        for (int i = 1; i < 5 + ic; i++) {
            sum = sum ^ da[i];
        }
        da[5 + ic] = (byte) sum;
        StringBuilder hex = new StringBuilder("");
        // Writes 6 + ic bytes in all, each as two hex digits with a space between bytes. For
        // example, encodeCommand(0x34, "0") returns "24 34 CB 00 00 DB".
        for (int i = 0; i < 6 + ic; i++) {
            if (i != 0) hex.append(" ");
            // Masking turns the signed byte into 0..255. Without it, Integer.toHexString on a
            // negative byte such as 0xCB would print eight digits ("ffffffcb").
            int v = da[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2)
                hex.append(0);
            hex.append(hv);
        }
        return hex.toString().toUpperCase();
    }

    @Override
    public ArrayList<Command> buildReplies(GpsDeviceType device, ConnectionType connection, boolean resetList) {
        if (resetList)
            messageList.clear();
        CommandRequest qRequest = new CommandRequest();
        qRequest.commandText = encodeCommand((byte) 0x34, "0");
        qRequest.resendInterval = 3;
        qRequest.retriesLeft = 9;
        qRequest.expectedResponse = "GPXXX";
        qRequest.description = AppHelper.getString(R.string.command_function_set_getall_output);
        messageList.add(qRequest);
        return messageList;
    }

    @Override
    public ArrayList<Command> buildQuery(GpsDeviceType device, ConnectionType connection) {
        CommandRequest qRequest = new CommandRequest();
        qRequest.commandText = encodeCommand((byte) 0x34, "0");
        qRequest.resendInterval = 3;
        qRequest.retriesLeft = 9;
        qRequest.expectedResponse = "GPXXX";
        qRequest.description = AppHelper.getString(R.string.command_function_set_getall_output);
        messageList.add(qRequest);
        return messageList;
    }

    @Override
    public ArrayList<Command> buildRequest(GpsDeviceType device, ConnectionType connection, ApnInfo apn2) {
        return messageList;
    }

    @Override
    public ArrayList<Command> buildRangeRequest(GpsDeviceType device, ConnectionType connection,
                                                ApnInfo basic, ApnInfo gg) {
        // Starts the sequence through ClearingResultFactory rather than a resetList flag; this
        // method has no such parameter.
        CommandRequest qRequest = ClearingResultFactory.clearAndCreateResult(messageList);
        // Fixed hex frames are sent exactly as written and do not pass through encodeCommand. This
        // opening literal also opens buildSetup's network block and buildInfoRequest's network
        // block, and "24 35 CA 01 00 00 DA" closes all three.
        qRequest.commandText = "24 35 CA 01 00 02 D8";
        qRequest.resendInterval = 4;
        qRequest.retriesLeft = 20;
        qRequest.expectedResponse = "NAK";
        qRequest.description = AppHelper.getString(R.string.command_function_south_connect_board);
        // Hands the filled request to AddingResultFactory and carries on with the request it
        // returns. Every step in this method sets all five fields again after the call.
        qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
        qRequest.commandText = "SOUTH,CLOSE,\r\n";
        qRequest.expectedResponse = "NAK";
        qRequest.resendInterval = 3;
        qRequest.retriesLeft = 9;
        qRequest.description = AppHelper.getString(R.string.command_function_south_close_network);
        qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
        qRequest.commandText = "SOUTH,MODEGPRS\r\n";
        qRequest.expectedResponse = "SOUTH,MODEGPRS,OK";
        qRequest.resendInterval = 3;
        qRequest.retriesLeft = 9;
        qRequest.description = AppHelper.getString(R.string.command_function_south_set_network_gprs);
        qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
        qRequest.commandText = "SOUTH,MODENTRIP\r\n";
        qRequest.expectedResponse = "SOUTH,MODENTRIP,OK";
        qRequest.resendInterval = 3;
        qRequest.retriesLeft = 9;
        qRequest.description = AppHelper.getString(R.string.command_function_south_set_network_ntrip);
        qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
        qRequest.commandText = "SOUTH,USEDNS,OFF,\r\n";
        qRequest.expectedResponse = "SOUTH,USEDNS,OFF,OK";
        qRequest.resendInterval = 3;
        qRequest.retriesLeft = 9;
        qRequest.description = AppHelper.getString(R.string.command_function_south_disable_dns);
        qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
        // The first IPSET uses "*" as its third field and comes before OPEN. Its first two fields
        // are the sum and count fields of basic.second.
        qRequest.commandText = StringFormat.format("SOUTH,IPSET,%s,%d,*\r\n",
                ((CentroidAccumulator) basic.second).sum, ((CentroidAccumulator) basic.second).count);
        qRequest.expectedResponse = "SOUTH,IPSET,OK";
        qRequest.resendInterval = 3;
        qRequest.retriesLeft = 9;
        qRequest.description = AppHelper.getString(R.string.command_function_south_set_cors);
        qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
        // Joins the first and second fields of basic.third with a colon.
        qRequest.commandText = StringFormat.format("SOUTH,USER,%s:%s\r\n",
                ((DualSlot) basic.third).first, ((DualSlot) basic.third).second);
        qRequest.expectedResponse = "SOUTH,USER,OK";
        qRequest.resendInterval = 3;
        qRequest.retriesLeft = 9;
        qRequest.description = AppHelper.getString(R.string.command_function_south_set_cors_user);
        qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
        qRequest.commandText = StringFormat.format("SOUTH,APN,%s,%s,%s,\r\n",
                gg.first, gg.second, gg.third);
        // Only the command prefix is expected here, with no OK suffix, unlike the steps around it.
        qRequest.expectedResponse = "SOUTH,APN,";
        qRequest.resendInterval = 3;
        qRequest.retriesLeft = 9;
        qRequest.description = AppHelper.getString(R.string.command_function_set_apn);
        qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
        qRequest.commandText = "SOUTH,SAVECONFIG,\r\n";
        qRequest.expectedResponse = "SOUTH,SAVECONFIG";
        qRequest.resendInterval = 3;
        qRequest.retriesLeft = 9;
        qRequest.description = AppHelper.getString(R.string.command_function_save_config);
        qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
        qRequest.commandText = "SOUTH,OPEN,\r\n";
        qRequest.expectedResponse = "ENDSOURCETABLE";
        // Waits much longer than the usual 3/9: an interval of 60 and 180 retries, until
        // "ENDSOURCETABLE" appears.
        qRequest.resendInterval = 60;
        qRequest.retriesLeft = 180;
        qRequest.description = AppHelper.getString(R.string.command_function_set_start_get_mount_point);
        qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
        // After OPEN, IPSET is sent again with basic.first in place of "*", then the settings are
        // saved a second time before the closing frame.
        qRequest.commandText = StringFormat.format("SOUTH,IPSET,%s,%d,%s\r\n",
                ((CentroidAccumulator) basic.second).sum, ((CentroidAccumulator) basic.second).count, basic.first);
        qRequest.expectedResponse = "SOUTH,IPSET,OK";
        qRequest.resendInterval = 3;
        qRequest.retriesLeft = 9;
        qRequest.description = AppHelper.getString(R.string.command_function_south_set_cors);
        qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
        qRequest.commandText = "SOUTH,SAVECONFIG,\r\n";
        qRequest.expectedResponse = "SOUTH,SAVECONFIG";
        qRequest.resendInterval = 3;
        qRequest.retriesLeft = 9;
        qRequest.description = AppHelper.getString(R.string.command_function_save_config);
        qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
        qRequest.commandText = "24 35 CA 01 00 00 DA";
        qRequest.resendInterval = 3;
        qRequest.retriesLeft = 9;
        qRequest.expectedResponse = "NAK";
        qRequest.description = AppHelper.getString(R.string.command_function_south_disconnect_board);
        messageList.add(qRequest);
        return messageList;
    }

    @Override
    public ArrayList<Command> buildNamedRequest(GpsDeviceType device, ConnectionType connection, boolean resetList, String name) {
        return messageList;
    }

    @Override
    public ArrayList<Command> buildTimedRequest(GpsDeviceType device, boolean resetList,
                                                ConnectionType connection, ConnectionConfig config, boolean forceBase) {
        if (resetList)
            messageList.clear();
        CommandRequest qRequest = new CommandRequest();
        // The list is a run of name:number entries joined by '|'. The string has no format
        // specifiers, so it is sent as written.
        qRequest.commandText = StringFormat.format("SET,DEVICE.LOGLIST,GGA:1000|ZDA:1000|GSA:1000|GSV:5000|" +
                "GST:1000|GLL:0|RMC:0|VTG:1000|GEDOP:0|GEREF:5000|GESNR:5000|GEVCV:1000");
        // The expected reply is built from commandText, so commandText must be assigned before
        // this line in every step; swapping the two lines would echo the previous command.
        qRequest.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", qRequest.commandText);
        qRequest.retriesLeft = 16;
        qRequest.description = AppHelper.getString(R.string.command_function_set_data_output_list);
        qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
        qRequest.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "LOGALL");
        qRequest.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", qRequest.commandText);
        qRequest.resendInterval = 3;
        qRequest.retriesLeft = 9;
        qRequest.description = AppHelper.getString(R.string.command_function_set_data_output);
        qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
        // The %d field with 5 yields "5S" at the end of the command.
        qRequest.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "LOG,GESNR,ONTIME,%dS", 5);
        qRequest.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", qRequest.commandText);
        qRequest.resendInterval = 3;
        qRequest.retriesLeft = 9;
        qRequest.description = AppHelper.getString(R.string.command_function_set_snr_output);
        qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
        qRequest.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "LOG,GEREF,ONTIME,%dS", 5);
        qRequest.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", qRequest.commandText);
        qRequest.resendInterval = 3;
        qRequest.retriesLeft = 9;
        qRequest.description = AppHelper.getString(R.string.command_function_set_base_output);
        qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
        // Wraps another receiver command, given as a single text argument, inside SET,GPS.COMMAND;
        // the reply still echoes the whole line.
        qRequest.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,GPS.COMMAND,LOG BESTPOSA ONTIME 1");
        qRequest.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", qRequest.commandText);
        qRequest.resendInterval = 3;
        qRequest.retriesLeft = 9;
        qRequest.description = AppHelper.getString(R.string.command_function_set_bestPosa_output);
        messageList.add(qRequest);
        return messageList;
    }

    @Override
    public ArrayList<Command> buildFullConfig(GpsDeviceType device, ConnectionType connection, CoordinateSettings base, ConnectionConfig config,
                                              DefaultSettings gpr, Config2 dr, AlgorithmSettings srv) {
        // Starts the sequence through ClearingResultFactory; no resetList flag is involved.
        CommandRequest qRequest = ClearingResultFactory.clearAndCreateResult(messageList);
        qRequest.commandText = "24 3D C2 01 00 01 DB";
        qRequest.resendInterval = 5;
        qRequest.retriesLeft = 20;
        qRequest.expectedResponse = "NAK";
        qRequest.description = AppHelper.getString(R.string.command_function_set_south_base_mode);
        messageList.add(qRequest);
        // Changes the caller's dr. With the internal network mode, the type is set to PPP_2, which
        // steers buildSetup into its PPP_2 branch. The change stays in dr after this call.
        // buildExtendedRequest sets NTRIP_3 instead.
        if (dr.getMode() == DataSourceType.DeviceInternalNetwork_1)
            dr.ntrip.type = CorrectionProtocol.PPP_2;
        // resetList false keeps the base-mode frame in front of buildSetup's commands. buildSetup
        // does not read the forceBase value passed here.
        buildSetup(device, connection, dr, false, true);
        // These strings feed the position text in the base.solution == 2 step after the brand
        // block. If brand matches none of the three branches, they stay empty and that text
        // becomes "fix,position,,," followed by CRLF.
        String lat = "", lon = "", hgt = "";
        // the switches below select on the ordinal of the correction data format
        if (brand == GnssBrand._Novatel_0) {
            qRequest = new CommandRequest();
            qRequest.commandText = "unlogall,com2\r\n";
            qRequest.expectedResponse = "NAK";
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.description = "unlogall com2";
            messageList.add(qRequest);
            // The setBaseMode3 default covers ordinal 1 and any ordinal without its own case.
            // setBase3 is assigned in every case, including default, so it is always set after the
            // switch.
            String setBaseMode3 = "interfacemode,com2,none,rtcmv3,off\r\n", setBase3;
            // Switching on ordinal() ties each case to the declaration position of the
            // CorrectionProtocol2 constants. Reordering or inserting constants changes which
            // commands are sent.
            switch (config.protocol.ordinal()) {
                case 2:
                    setBaseMode3 = "interfacemode,com2,none,cmr,off\r\n";
                    setBase3 = "dgpstxid,cmr," + base.code + "\r\n";
                    break;
                case 3:
                    setBaseMode3 = "interfacemode,com2,none,rtcm,off\r\n";
                    setBase3 = "dgpstxid,rtcm," + base.code + "\r\n";
                    break;
                case 5:
                    setBaseMode3 = "interfacemode,com2,none,rtca,off\r\n";
                    setBase3 = "dgpstxid,rtca," + base.code + "\r\n";
                    break;
                case 6:
                    setBaseMode3 = "interfacemode,com2,none,novatelxobs,off\r\n";
                    setBase3 = "dgpstxid,novatelx," + base.code + "\r\n";
                    break;
                case 7:
                    setBaseMode3 = "interfacemode,com2,none,rtcmv32,off\r\n";
                    setBase3 = "dgpstxid,rtcmv32," + base.code + "\r\n";
                    break;
                case 1:
                default:
                    setBase3 = "dgpstxid,rtcmv3," + base.code + "\r\n";
                    break;
            }
            qRequest = new CommandRequest();
            qRequest.commandText = setBaseMode3;
            qRequest.expectedResponse = "NAK";
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.description = AppHelper.getString(R.string.command_function_set_diff_mode);
            qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
            qRequest.commandText = setBase3;
            qRequest.expectedResponse = "NAK";
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            messageList.add(qRequest);
            // Tags the base-id description with base.code in square brackets.
            qRequest.description = AppHelper.getString(R.string.command_function_set_base_id);
            qRequest.description = LocalizedFormat.appendFormat(Locale.ENGLISH, " [%s]", new Object[]{base.code},
                    new StringBuilder().append(qRequest.description));
            messageList.add(qRequest);
            // Degrees are formatted with ten decimals and the height with three. For example,
            // latitude 31.5 becomes "31.5000000000".
            lat = StringFormat.format("%.10f", base.settings.getLatitude());
            lon = StringFormat.format("%.10f", base.settings.getLongitude());
            hgt = StringFormat.format("%.3f", base.settings.getAltitude());
            String setBase5 = "fix,position," + lat + "," + lon + "," + hgt + "\r\n";
            qRequest = new CommandRequest();
            qRequest.commandText = setBase5;
            qRequest.expectedResponse = "OK";
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.description = AppHelper.getString(R.string.command_function_set_base_start);
            messageList.add(qRequest);
            // Ordinals 2, 3, 4, 5, 6 and 10 each queue their own log set. Ordinal 1 and all others
            // queue the five-entry set in the default case. Each set ends with a plain
            // messageList.add.
            switch (config.protocol.ordinal()) {
                case 2:
                    qRequest = new CommandRequest();
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log,com2,cmrobs,ontime,1\r\n";
                    qRequest.expectedResponse = "NAK";
                    qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log,com2,cmrref,ontime,10\r\n";
                    qRequest.expectedResponse = "NAK";
                    qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log,com2,CMRGLOOBS,ontime,1\r\n";
                    qRequest.expectedResponse = "NAK";
                    messageList.add(qRequest);
                    break;
                case 3:
                    qRequest = new CommandRequest();
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log,com2,rtcm3,ontime,10\r\n";
                    qRequest.expectedResponse = "NAK";
                    qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log,com2,rtcm22,ontime,10\r\n";
                    qRequest.expectedResponse = "NAK";
                    qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log,com2,rtcm1819,ontime,1\r\n";
                    qRequest.expectedResponse = "NAK";
                    qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log,com2,rtcm1007,ontime,10\r\n";
                    qRequest.expectedResponse = "NAK";
                    qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log,com2,rtcm1033,ontime,10\r\n";
                    qRequest.expectedResponse = "NAK";
                    messageList.add(qRequest);
                    break;
                case 4:
                    qRequest = new CommandRequest();
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log,com2,rtcm3,ontime,10\r\n";
                    qRequest.expectedResponse = "NAK";
                    qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log,com2,rtcm22,ontime,10\r\n";
                    qRequest.expectedResponse = "NAK";
                    qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log,com2,rtcm1,ontime,1\r\n";
                    qRequest.expectedResponse = "NAK";
                    qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log,com2,rtcm1007,ontime,10\r\n";
                    qRequest.expectedResponse = "NAK";
                    qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log,com2,rtcm1033,ontime,10\r\n";
                    qRequest.expectedResponse = "NAK";
                    messageList.add(qRequest);
                    break;
                case 5:
                    qRequest = new CommandRequest();
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log,com2,rtcaobs2,ontime,1\r\n";
                    qRequest.expectedResponse = "NAK";
                    qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log,com2,rtcaref,ontime,10\r\n";
                    qRequest.expectedResponse = "NAK";
                    qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log,com2,rtca1,ontime,1\r\n";
                    qRequest.expectedResponse = "NAK";
                    qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log,com2,rtcaobs,ontime,1\r\n";
                    qRequest.expectedResponse = "NAK";
                    messageList.add(qRequest);
                    break;
                case 6:
                    qRequest = new CommandRequest();
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log,com2,novatelxobs,ontime,1\r\n";
                    qRequest.expectedResponse = "NAK";
                    messageList.add(qRequest);
                    break;
                case 10:
                    qRequest = new CommandRequest();
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log,com2,CMRx,ontime,1\r\n";
                    qRequest.expectedResponse = "NAK";
                    messageList.add(qRequest);
                    break;
                case 1:
                default:
                    qRequest = new CommandRequest();
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log,com2,rtcm1004,ontime,1\r\n";
                    qRequest.expectedResponse = "NAK";
                    qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log,com2,rtcm1012,ontime,1\r\n";
                    qRequest.expectedResponse = "NAK";
                    qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log,com2,rtcm1006,ontime,10\r\n";
                    qRequest.expectedResponse = "NAK";
                    qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log,com2,rtcm1008,ontime,10\r\n";
                    qRequest.expectedResponse = "NAK";
                    qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log,com2,rtcm1033,ontime,10\r\n";
                    qRequest.expectedResponse = "NAK";
                    messageList.add(qRequest);
                    break;
            }
            qRequest = new CommandRequest();
            // Ends this branch with a text command that expects "OK", unlike the "NAK" the log
            // steps expect.
            qRequest.commandText = "log,gpzda\r\n";
            qRequest.expectedResponse = "OK";
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.description = AppHelper.getString(R.string.command_function_get_base_diff_mode);
            messageList.add(qRequest);
        } else if (brand == GnssBrand._Trimble_1) {
            // The second brand branch sends binary frames written as hex text, starting with a
            // fixed frame.
            qRequest = new CommandRequest();
            qRequest.commandText = "02 00 64 11 00 00 00 03 00 01 00 07 08 FF 01 00 00 00 00 00 00 88 03";
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.expectedResponse = "NAK";
            qRequest.description = "unlogall com2";
            messageList.add(qRequest);
            String strRcv;
            // config.retries and base.threshold are each reduced modulo 256 into two-digit fields.
            // For example, retries 10 prints "0a" and threshold 15.7 prints "0f", because the int
            // cast comes first.
            String rcm = StringFormat.format("01 08 %02x 01 %02x 00 00 01 00 00", config.retries % 256, ((int) base.threshold) % 256);
            String strSend = "03 25 00 00 43 52 45 46 30 30 30 31 ";
            // Latitude and longitude are converted from degrees to radians before being turned
            // into bytes; the height is converted as given. For example, 45 degrees becomes about
            // 0.7853981634.
            byte[] latBytes = UnitUtils.doubleToBytes(base.settings.getLatitude() * Math.PI / 180.0);
            byte[] lonBytes = UnitUtils.doubleToBytes(base.settings.getLongitude() * Math.PI / 180.0);
            byte[] hgtBytes = UnitUtils.doubleToBytes(base.settings.getAltitude());
            String latHex = "", lonHex = "", hgtHex = "";
            // Emits each value's eight bytes from index 7 down to 0, as "xx " tokens of three
            // characters each, so each value adds 24 characters.
            for (int i = 7; i >= 0; i--) {
                latHex = StringUtils.concat(latHex, StringFormat.format("%02x ", latBytes[i]));
                lonHex = StringUtils.concat(lonHex, StringFormat.format("%02x ", lonBytes[i]));
                hgtHex = StringUtils.concat(hgtHex, StringFormat.format("%02x ", hgtBytes[i]));
            }
            String identifier = base.code;
            String identifier2 = "";
            short slow;
            // base.code must parse as a decimal within short range (-32768..32767), or
            // NumberFormatException is thrown. id is the code modulo 32, so 1234 gives 18; a
            // negative code gives a negative remainder.
            slow = Short.parseShort(identifier);
            short id = (short) (Integer.parseInt(identifier) % 32);
            byte[] data = UnitUtils.toBytes16(slow);
            byte[] id3 = UnitUtils.toBytes16(id);
            // identifier2 takes the two bytes from index 1 down to 0. identifier3 takes only index
            // 0 of id.
            for (int i = 1; i >= 0; i--) {
                identifier2 = StringUtils.concat(identifier2, StringFormat.format("%02x ", data[i]));
            }
            String identifier3 = StringUtils.concat("", StringFormat.format("%02x ", id3[0]));
            // Ordinals 1 and 3 append the coordinates, identifier2 and "00 ". Ordinal 2 appends
            // the coordinates, "00 00 " and identifier3. Ordinal 10 and all others leave strSend
            // as the fixed prefix. The tail strRcv differs per case and is empty for unlisted
            // ordinals.
            switch (config.protocol.ordinal()) {
                case 1:
                    strSend = strSend + latHex + lonHex + hgtHex + identifier2 + "00 ";
                    strRcv = "07 06 03 01 03 00 21 00 ";
                    break;
                case 2:
                    strSend = strSend + latHex + lonHex + hgtHex + "00 00 " + identifier3;
                    strRcv = "07 06 02 01 03 00 00 00 ";
                    break;
                case 3:
                    strSend = strSend + latHex + lonHex + hgtHex + identifier2 + "00 ";
                    strRcv = "07 06 03 01 03 00 03 00 ";
                    break;
                case 10:
                    strRcv = "07 08 02 01 03 00 03 00 00 00 ";
                    break;
                default:
                    strRcv = "";
                    break;
            }
            String setBaseMode3;
            // Ordinals 1, 2, 3, 6 and 10 pick an interface line. Any other ordinal leaves the text
            // empty, and the request is queued all the same.
            switch (config.protocol.ordinal()) {
                case 1:
                    setBaseMode3 = "interfacemode,com2,none,rtcm3,off\r\n";
                    break;
                case 2:
                    setBaseMode3 = "interfacemode,com2,none,cmr,off\r\n";
                    break;
                case 3:
                    setBaseMode3 = "interfacemode,com2,none,rtcm,off\r\n";
                    break;
                case 6:
                    setBaseMode3 = "interfacemode,com2,none,novatelx,off\r\n";
                    break;
                case 10:
                    setBaseMode3 = "interfacemode,com2,none,scmrx,off\r\n";
                    break;
                default:
                    setBaseMode3 = "";
                    break;
            }
            qRequest = new CommandRequest();
            qRequest.commandText = setBaseMode3;
            qRequest.expectedResponse = "NAK";
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.description = "";
            messageList.add(qRequest);
            // The frame body is a fixed header, then rcm, strSend and strRcv, in that order.
            strRcv = StringUtils.concat("00 00 00 03 00 01 00 ", rcm + strSend + strRcv);
            // The size field is the character count divided by three, one per "xx " token. It is
            // printed as two hex digits after the "02 00 64 " lead.
            rcm = "02 00 64 " + StringFormat.format("%02x ", strRcv.length() / 3) + strRcv;
            int sum, hex;
            // The sum covers everything after the leading "02 " token. Spaces are stripped and
            // each two-character pair is read as one hex byte.
            String payload = rcm.substring(3).replaceAll(" ", "");
            sum = 0;
            hex = 0;
            for (int i = 0; i < payload.length() / 2; i++) {
                // Java evaluates the arguments left to right, so substring receives the old index
                // as its start while hex already moves two characters on. Each pair is added as a
                // signed byte. The wrap and the final & 0xFF leave the sum modulo 256; for
                // example, 0x64 plus 0xFF adds 100 + (-1) = 99, which is 0x63.
                sum += (byte) Integer.parseInt(payload.substring(hex, hex = hex + 2), 16);
                if (sum > 255)
                    sum -= 256;
            }
            // The frame ends with the one-byte sum and a closing "03 " token.
            strSend = rcm + StringFormat.format("%02x ", sum & 0xFF) + "03 ";
            qRequest = new CommandRequest();
            qRequest.commandText = strSend;
            qRequest.expectedResponse = "NAK";
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.description = AppHelper.getString(R.string.command_function_set_base_start);
            messageList.add(qRequest);
            // Unlike the other two branches, this one leaves the text in radians, so the later
            // base.solution == 2 position text carries radians here.
            lat = StringFormat.format("%.10f", base.settings.getLatitude() * Math.PI / 180.0);
            lon = StringFormat.format("%.10f", base.settings.getLongitude() * Math.PI / 180.0);
            hgt = StringFormat.format("%.3f", base.settings.getAltitude());
        } else if (brand == GnssBrand._Beidou_2) {
            // The third brand branch uses space-separated commands. The explicit interface cases
            // end in "on", while the default case ends in "off".
            qRequest = new CommandRequest();
            qRequest.commandText = "unlogall,com2\r\n";
            qRequest.expectedResponse = "NAK";
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.description = "unlogall com2";
            messageList.add(qRequest);
            String setBaseMode3, setBase3;
            switch (config.protocol.ordinal()) {
                case 1:
                    setBaseMode3 = "interfacemode com2 none rtcmv3 on\r\n";
                    setBase3 = "dgpstxid rtcmv3 " + base.code + "\r\n";
                    break;
                case 2:
                    setBaseMode3 = "interfacemode com2 none cmr on\r\n";
                    setBase3 = "dgpstxid cmr " + base.code + "\r\n";
                    break;
                case 3:
                    setBaseMode3 = "interfacemode com2 none rtcm on\r\n";
                    setBase3 = "dgpstxid rtcm " + base.code + "\r\n";
                    break;
                case 5:
                    setBaseMode3 = "interfacemode com2 none rtca on\r\n";
                    setBase3 = "dgpstxid rtca " + base.code + "\r\n";
                    break;
                default:
                    setBaseMode3 = "interfacemode com2 none rtcmv3 off\r\n";
                    setBase3 = "dgpstxid rtcmv3 " + base.code + "\r\n";
                    break;
            }
            qRequest = new CommandRequest();
            qRequest.commandText = setBaseMode3;
            qRequest.expectedResponse = "NAK";
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.description = AppHelper.getString(R.string.command_function_set_diff_mode);
            qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
            qRequest.commandText = setBase3;
            qRequest.expectedResponse = "NAK";
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.description = AppHelper.getString(R.string.command_function_set_base_id);
            qRequest.description = LocalizedFormat.appendFormat(Locale.ENGLISH, " [%s]", new Object[]{base.code},
                    new StringBuilder().append(qRequest.description));
            messageList.add(qRequest);
            // Degrees again, formatted the same way as in the first branch.
            lat = StringFormat.format("%.10f", base.settings.getLatitude());
            lon = StringFormat.format("%.10f", base.settings.getLongitude());
            hgt = StringFormat.format("%.3f", base.settings.getAltitude());
            String setBase5 = "fix,position," + lat + "," + lon + "," + hgt + "\r\n";
            qRequest = new CommandRequest();
            qRequest.commandText = setBase5;
            qRequest.expectedResponse = "OK";
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.description = AppHelper.getString(R.string.command_function_set_base_start);
            messageList.add(qRequest);
            // Ordinals 2 and 3 queue their own logs. Ordinal 5 queues none. Ordinal 1 and all
            // others queue five uppercase log commands.
            switch (config.protocol.ordinal()) {
                case 2:
                    qRequest = new CommandRequest();
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log com2 cmrrefb ontime 5\r\n";
                    qRequest.expectedResponse = "NAK";
                    qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log com2 cmrobsb ontime 1\r\n";
                    qRequest.expectedResponse = "NAK";
                    qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log com2 CMRGLOOBS ontime 1\r\n";
                    qRequest.expectedResponse = "NAK";
                    messageList.add(qRequest);
                    break;
                case 3:
                    qRequest = new CommandRequest();
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log com2 rtcm3b ontime 5\r\n";
                    qRequest.expectedResponse = "NAK";
                    qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "log com2 rtcm1819b ontime 1\r\n";
                    qRequest.expectedResponse = "NAK";
                    messageList.add(qRequest);
                    break;
                case 5:
                    break;
                case 1:
                default:
                    qRequest = new CommandRequest();
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "LOG com2 RTCM1005B ONTIME 5\r\n";
                    qRequest.expectedResponse = "NAK";
                    qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "LOG com2 RTCM1004B ONTIME 1\r\n";
                    qRequest.expectedResponse = "NAK";
                    qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "LOG com2 RTCM1104B ONTIME 1\r\n";
                    qRequest.expectedResponse = "NAK";
                    qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "LOG com2 RTCM1033B ONTIME 10\r\n";
                    qRequest.expectedResponse = "NAK";
                    qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                    qRequest.resendInterval = 3;
                    qRequest.retriesLeft = 9;
                    qRequest.commandText = "LOG com2 RTCM1007B ONTIME 10\r\n";
                    qRequest.expectedResponse = "NAK";
                    messageList.add(qRequest);
                    break;
            }
            qRequest = new CommandRequest();
            qRequest.commandText = "log,gpzda\r\n";
            qRequest.expectedResponse = "OK";
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.description = AppHelper.getString(R.string.command_function_get_base_diff_mode);
            messageList.add(qRequest);
        }
        // Solution 2 resends the position text inside a 0x3A frame; every other value sends the
        // same frame with a single zero byte.
        if (base.solution == 2) {
            String mm = "fix,position," + lat + "," + lon + "," + hgt + "\r\n";
            String hex = "";
            // Each character becomes an "a<char> " token of three characters, so encodeCommand
            // writes one payload byte per character and the buffer always has room.
            for (int i = 0; i < mm.length(); i++) {
                hex = hex + "a" + mm.charAt(i) + " ";
            }
            qRequest = new CommandRequest();
            qRequest.commandText = encodeCommand((byte) 0x3A, hex);
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.expectedResponse = "NAK";
            qRequest.description = AppHelper.getString(R.string.command_function_set_base_repart_mode);
            messageList.add(qRequest);
        } else {
            qRequest = new CommandRequest();
            // "C0" yields one zero byte, so the frame is "24 3A C5 01 00 00 DA". A bare "0" would
            // be skipped and give an empty payload.
            qRequest.commandText = encodeCommand((byte) 0x3A, "C0");
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.expectedResponse = "NAK";
            qRequest.description = AppHelper.getString(R.string.command_function_set_base_single_mode);
            messageList.add(qRequest);
        }
        return messageList;
    }

    @Override
    public ArrayList<Command> buildSetup(GpsDeviceType device, ConnectionType connection, Config2 drp, boolean resetList, boolean forceBase) {
        if (resetList)
            messageList.clear();
        boolean setUHF = false, setRoox = false, setBlue = false, setNet = false;
        // Mode None_0 and any unlisted mode fall back to the radio block. DUAL_5 turns on three
        // blocks: radio, network and external.
        if (drp.getMode() == DataSourceType.None_0 ||
                drp.getMode() == DataSourceType.UHFRadio_2) {
            setUHF = true;
        } else if (drp.getMode() == DataSourceType.DeviceInternalNetwork_1) {
            setNet = true;
        } else if (drp.getMode() == DataSourceType.ExternalSerialPort_3) {
            setRoox = true;
        } else if (drp.getMode() == DataSourceType.SentByFieldControllerApp_4) {
            setBlue = true;
        } else if (drp.getMode() == DataSourceType.DUAL_5) {
            setNet = true;
            setUHF = true;
            setRoox = true;
        } else {
            setUHF = true;
        }
        if (setUHF) {
            TrackingParams sett = drp.rtcm;
            CommandRequest qRequest = new CommandRequest();
            // Each link block opens with a 0x3B frame whose one-byte payload is 3, 4 or 5;
            // buildReset uses 6. For example, "C3" gives "24 3B C4 01 00 03 D9".
            qRequest.commandText = encodeCommand((byte) 0x3B, "C3");
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.expectedResponse = "NAK";
            qRequest.description = AppHelper.getString(R.string.command_function_set_cur_dataLink_uhf);
            qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
            qRequest.commandText = "24 35 CA 01 00 01 DB";
            qRequest.resendInterval = 4;
            qRequest.retriesLeft = 20;
            qRequest.expectedResponse = "NAK";
            qRequest.description = AppHelper.getString(R.string.command_function_south_connect_board);
            qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
            // The second number is retryCount plus 13. For example, retryCount 5 gives "55 AA 06
            // 07 05 00 00 00 00 12".
            qRequest.commandText = StringFormat.format("55 AA 06 07 %02x 00 00 00 00 %02x",
                    sett.retryCount, sett.retryCount - 1 + 14);
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.expectedResponse = "NAK";
            qRequest.description = AppHelper.getString(R.string.command_function_set_radio_channel);
            qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
            qRequest.commandText = "24 35 CA 01 00 00 DA";
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.expectedResponse = "NAK";
            qRequest.description = AppHelper.getString(R.string.command_function_south_disconnect_board);
            messageList.add(qRequest);
        }
        // The network block selects the link, opens it with the fixed frame, closes, selects a
        // mode, sets DNS, address, user and APN, saves, resets, and closes with the fixed frame.
        if (setNet) {
            CommandRequest qRequest = new CommandRequest();
            qRequest.commandText = encodeCommand((byte) 0x3B, "C4");
            qRequest.resendInterval = 5;
            qRequest.retriesLeft = 20;
            qRequest.expectedResponse = "NAK";
            qRequest.description = AppHelper.getString(R.string.command_function_set_cur_dataLink_network);
            qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
            qRequest.commandText = "24 35 CA 01 00 02 D8";
            qRequest.resendInterval = 4;
            qRequest.retriesLeft = 20;
            qRequest.expectedResponse = "NAK";
            qRequest.description = AppHelper.getString(R.string.command_function_south_connect_board);
            qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
            qRequest.commandText = "SOUTH,CLOSE,\r\n";
            qRequest.expectedResponse = "NAK";
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.description = AppHelper.getString(R.string.command_function_south_close_network);
            qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
            qRequest.commandText = "SOUTH,MODEGPRS\r\n";
            qRequest.expectedResponse = "SOUTH,MODEGPRS,OK";
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.description = AppHelper.getString(R.string.command_function_south_set_network_gprs);
            messageList.add(qRequest);
            // A PPP_2 type sends MODESOUTH followed by SETGPRS built from clientInfo.first. Any
            // other type sends MODENTRIP alone.
            if (drp.ntrip.type == CorrectionProtocol.PPP_2) {
                qRequest = new CommandRequest();
                qRequest.commandText = "SOUTH,MODESOUTH\r\n";
                qRequest.expectedResponse = "SOUTH,MODESOUTH,OK";
                qRequest.resendInterval = 3;
                qRequest.retriesLeft = 9;
                qRequest.description = AppHelper.getString(R.string.command_function_south_set_network_ppp);
                qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
                qRequest.commandText = StringFormat.format("SOUTH,SETGPRS,%s,%s\r\n",
                        drp.ntrip.clientInfo.first, drp.ntrip.clientInfo.first);
                qRequest.expectedResponse = "SOUTH,SETGPRS,OK";
                qRequest.resendInterval = 3;
                qRequest.retriesLeft = 9;
                qRequest.description = AppHelper.getString(R.string.command_function_south_set_mountpoint);
                messageList.add(qRequest);
            } else {
                qRequest = new CommandRequest();
                qRequest.commandText = "SOUTH,MODENTRIP\r\n";
                qRequest.expectedResponse = "SOUTH,MODENTRIP,OK";
                qRequest.resendInterval = 3;
                qRequest.retriesLeft = 9;
                qRequest.description = AppHelper.getString(R.string.command_function_south_set_network_ntrip);
                messageList.add(qRequest);
            }
            qRequest = new CommandRequest();
            qRequest.commandText = "SOUTH,USEDNS,OFF,\r\n";
            qRequest.expectedResponse = "SOUTH,USEDNS,OFF,OK";
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.description = AppHelper.getString(R.string.command_function_south_disable_dns);
            qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
            // clientInfo.second must be a CentroidAccumulator, or the cast throws
            // ClassCastException. Its sum and count fill the first two fields, and
            // clientInfo.first fills the third.
            qRequest.commandText = StringFormat.format("SOUTH,IPSET,%s,%d,%s\r\n",
                    ((CentroidAccumulator) drp.ntrip.clientInfo.second).sum, ((CentroidAccumulator) drp.ntrip.clientInfo.second).count, drp.ntrip.clientInfo.first);
            qRequest.expectedResponse = "SOUTH,IPSET,OK";
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.description = AppHelper.getString(R.string.command_function_south_set_cors);
            qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
            // clientInfo.third must be a DualSlot; its two fields are joined with a colon.
            qRequest.commandText = StringFormat.format("SOUTH,USER,%s:%s\r\n",
                    ((DualSlot) drp.ntrip.clientInfo.third).first, ((DualSlot) drp.ntrip.clientInfo.third).second);
            qRequest.expectedResponse = "SOUTH,USER,OK";
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.description = AppHelper.getString(R.string.command_function_south_set_cors_user);
            qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
            // The three APN fields come from userInfo, and only the command prefix is expected
            // back.
            qRequest.commandText = StringFormat.format("SOUTH,APN,%s,%s,%s,\r\n",
                    drp.ntrip.userInfo.first, drp.ntrip.userInfo.second, drp.ntrip.userInfo.third);
            qRequest.expectedResponse = "SOUTH,APN,";
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.description = AppHelper.getString(R.string.command_function_set_apn);
            qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
            qRequest.commandText = "SOUTH,SAVECONFIG,\r\n";
            qRequest.expectedResponse = "SOUTH,SAVECONFIG";
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.description = AppHelper.getString(R.string.command_function_save_config);
            qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
            qRequest.commandText = "SOUTH,RESET,ON\r\n";
            qRequest.expectedResponse = "CONNECT";
            // After the save, RESET waits for "CONNECT" with an interval of 80 and 240 retries,
            // the largest wait values in this class.
            qRequest.resendInterval = 80;
            qRequest.retriesLeft = 240;
            qRequest.description = AppHelper.getString(R.string.command_function_set_reconnect_network);
            qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
            qRequest.commandText = "24 35 CA 01 00 00 DA";
            qRequest.expectedResponse = "NAK";
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.description = AppHelper.getString(R.string.command_function_south_disconnect_board);
            messageList.add(qRequest);
        }
        // The external link needs only its single link frame.
        if (setRoox) {
            CommandRequest qRequest = new CommandRequest();
            qRequest.commandText = encodeCommand((byte) 0x3B, "C5");
            qRequest.resendInterval = 5;
            qRequest.retriesLeft = 20;
            qRequest.expectedResponse = "NAK";
            qRequest.description = AppHelper.getString(R.string.command_function_set_cur_datalink_ext);
            messageList.add(qRequest);
        }
        // Appends buildReset's frame without clearing, so it follows anything already queued.
        if (setBlue)
            buildReset(device, connection, false);
        return messageList;
    }

    @Override
    public ArrayList<Command> buildReset(GpsDeviceType device, ConnectionType connection, boolean resetList) {
        if (resetList)
            messageList.clear();
        CommandRequest qRequest = new CommandRequest();
        qRequest.commandText = encodeCommand((byte) 0x3B, "C6");
        qRequest.resendInterval = 5;
        qRequest.retriesLeft = 20;
        qRequest.expectedResponse = "NAK";
        qRequest.description = AppHelper.getString(R.string.command_function_set_cur_dataLink_blue);
        messageList.add(qRequest);
        return messageList;
    }

    @Override
    public ArrayList<Command> buildChannelRequest(GpsDeviceType device, ConnectionType connection, ConnectionSettings ch, boolean resetList, boolean forceBase) {
        return messageList;
    }

    @Override
    public ArrayList<Command> buildModeRequest(GpsDeviceType device, ConnectionType connection, TrackingParams ph, boolean resetList) {
        return messageList;
    }

    @Override
    public ArrayList<Command> buildTextRequest(GpsDeviceType device, ConnectionType connection, String s) {
        return messageList;
    }

    @Override
    public ArrayList<Command> buildOptionRequest(GpsDeviceType device, ConnectionType connection, boolean resetList, ConnectionSettings2 co) {
        return messageList;
    }

    @Override
    public ArrayList<Command> buildExtendedRequest(GpsDeviceType device, boolean resetList, ConnectionType connection,
                                                   ConnectionConfig config, Config2 settings, AlgorithmSettings algs) {
        if (resetList)
            messageList.clear();
        CommandRequest qRequest = new CommandRequest();
        qRequest.commandText = "24 3D C2 01 00 01 DB";
        qRequest.resendInterval = 5;
        qRequest.retriesLeft = 20;
        qRequest.expectedResponse = "NAK";
        qRequest.description = AppHelper.getString(R.string.command_function_set_rover_mode);
        qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
        qRequest.commandText = "24 1E E1 01 00 01 DB";
        qRequest.resendInterval = 3;
        qRequest.retriesLeft = 9;
        qRequest.expectedResponse = "NAK";
        qRequest.description = AppHelper.getString(R.string.command_function_set_rover_mode);
        messageList.add(qRequest);
        // Changes the caller's settings. With the internal network mode, the type becomes NTRIP_3,
        // which steers buildSetup into its non-PPP_2 branch. The change stays after the call.
        if (settings.getMode() == DataSourceType.DeviceInternalNetwork_1)
            settings.ntrip.type = CorrectionProtocol.NTRIP_3;
        // resetList false places the link commands after the two rover frames.
        buildSetup(device, connection, settings, false, false);
        CorrectionProtocol2 protocol = config.protocol;
        // source is used only to tag the interface step's description. It compares enum identity,
        // unlike the ordinal switch below, and any unlisted protocol shows as "RTCM3".
        String source;
        if (protocol == CorrectionProtocol2.RTCM3) {
            source = "RTCM3";
        } else if (protocol == CorrectionProtocol2.CMR) {
            source = "CMR";
        } else if (protocol == CorrectionProtocol2.RTCA) {
            source = "RTCA";
        } else if (protocol == CorrectionProtocol2.RTCM_RTK) {
            source = "RTCM2";
        } else if (protocol == CorrectionProtocol2.RTCM_RTD) {
            source = "DGPS";
        } else if (protocol == CorrectionProtocol2.NOVATELX) {
            source = "NOVATELX";
        } else if (protocol == CorrectionProtocol2.RTCM32) {
            source = "RTCM32";
        } else if (protocol == CorrectionProtocol2.sCMRx) {
            source = "sCMRx";
        } else if (protocol == CorrectionProtocol2.ROX) {
            source = "ROX";
        } else if (protocol == CorrectionProtocol2.CMRPlus) {
            source = "CMRPLUS";
        } else {
            source = "RTCM3";
        }
        // Other brands queue only the frames and the link commands above.
        if (brand == GnssBrand._Novatel_0) {
            String cmd;
            // Ordinals 2, 3, 5 and 6 pick their own interface line; every other ordinal uses the
            // rtcmv3 line.
            switch (protocol.ordinal()) {
                case 2:
                    cmd = "interfacemode,com2,cmr,novatel,off\r\n";
                    break;
                case 3:
                    cmd = "interfacemode,com2,rtcm,novatel,off\r\n";
                    break;
                case 5:
                    cmd = "interfacemode,com2,rtca,novatel,off\r\n";
                    break;
                case 6:
                    cmd = "interfacemode,com2,novatelx,novatel,off\r\n";
                    break;
                default:
                    cmd = "interfacemode,com2,rtcmv3,novatel,off\r\n";
                    break;
            }
            qRequest = new CommandRequest();
            qRequest.commandText = cmd;
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            // This step expects "OK", while the cutoff step below expects "NAK".
            qRequest.expectedResponse = "OK";
            qRequest.description = AppHelper.getString(R.string.command_function_set_diff_mode);
            qRequest.description = LocalizedFormat.appendFormat(Locale.ENGLISH, " [%s]", new Object[]{source},
                    new StringBuilder().append(qRequest.description));
            qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
            // config.retries supplies the cutoff value and also tags the description. For example,
            // 10 gives "ecutoff,10" and a " [10]" suffix.
            qRequest.commandText = StringFormat.format("ecutoff,%d", config.retries);
            qRequest.expectedResponse = "NAK";
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.description = AppHelper.getString(R.string.command_function_set_cut_off_angle);
            qRequest.description = LocalizedFormat.appendFormat(Locale.ENGLISH, " [%d]", new Object[]{config.retries},
                    new StringBuilder().append(qRequest.description));
            messageList.add(qRequest);
        }
        return messageList;
    }

    @Override
    public ArrayList<Command> buildLabelRequest(GpsDeviceType device, ConnectionType connection, String inputs, boolean resetList) {
        if (resetList)
            messageList.clear();
        CommandRequest qRequest = new CommandRequest();
        qRequest.commandText = "SET,SENSOR.DISABLE";
        // The literal is the same text as commandText, so the reply matches the echo pattern used
        // elsewhere.
        qRequest.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", "SET,SENSOR.DISABLE");
        qRequest.resendInterval = 10;
        qRequest.retriesLeft = 30;
        qRequest.description = AppHelper.getString(R.string.prompt_function_sensor_disable);
        qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
        // inputs is inserted verbatim, so commas inside it become part of the command, and the
        // expected reply echoes them back.
        qRequest.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,SENSOR.PARAMETER,%s", inputs);
        qRequest.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", qRequest.commandText);
        qRequest.resendInterval = 10;
        qRequest.retriesLeft = 30;
        qRequest.description = AppHelper.getString(R.string.prompt_function_sensor_setting);
        qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
        qRequest.commandText = "SET,SENSOR.ENABLE";
        qRequest.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", qRequest.commandText);
        qRequest.resendInterval = 5;
        qRequest.retriesLeft = 20;
        qRequest.description = AppHelper.getString(R.string.prompt_function_sensor_enable);
        messageList.add(qRequest);
        return messageList;
    }

    @Override
    public ArrayList<Command> buildPortRequest(GpsDeviceType device, ConnectionType connection, DefaultSettings d, AlgorithmSettings s) {
        String hex = "";
        // Each character of deviceCode becomes an "a<char> " token, giving one payload byte per
        // character.
        for (int i = 0; i < d.deviceCode.length(); i++) {
            hex = hex + "a" + d.deviceCode.charAt(i) + " ";
        }
        // The error value times 1000 is truncated and sent as two bytes, low first. timeoutMs and
        // updateRate each keep their low 8 bits. threshold times 10 is truncated to one byte. For
        // example, 0.25 gives "i250" (FA 00) and threshold 1.5 gives "c15" (0F).
        String text = StringFormat.format("i%d c%d c%d c%d", (int) (d.errorModel.computeError() * 1000.0),
                d.timeoutMs,
                d.updateRate,
                (int) (d.threshold * 10.0));
        // The last "a" token ends with a space, so the first number token stays separate. An empty
        // deviceCode leaves only the number tokens.
        hex = StringUtils.concat(hex, text);
        CommandRequest qRequest = new CommandRequest();
        qRequest.commandText = encodeCommand((byte) 0x29, hex);
        qRequest.resendInterval = 3;
        qRequest.retriesLeft = 9;
        qRequest.expectedResponse = "NAK";
        qRequest.description = AppHelper.getString(R.string.command_function_set_static_parameter);
        qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
        // Two fixed frames sent as written, after the parameter frame.
        qRequest.commandText = "24 3D C2 01 00 04 DE";
        qRequest.resendInterval = 3;
        qRequest.retriesLeft = 9;
        qRequest.expectedResponse = "NAK";
        qRequest.description = AppHelper.getString(R.string.command_function_set_static_parameter);
        qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
        qRequest.commandText = "24 1E E1 01 00 04 DE";
        qRequest.resendInterval = 3;
        qRequest.retriesLeft = 9;
        qRequest.expectedResponse = "NAK";
        qRequest.description = AppHelper.getString(R.string.command_function_set_static_parameter);
        messageList.add(qRequest);
        return messageList;
    }

    @Override
    public ArrayList<Command> buildStatusRequest(GpsDeviceType device, ConnectionType connection, boolean resetList) {
        return messageList;
    }

    @Override
    public ArrayList<Command> buildTripleRequest(GpsDeviceType device, ConnectionType connection, boolean resetList, String s1, String s2, String s3) {
        return messageList;
    }

    @Override
    public ArrayList<Command> buildInfoRequest(GpsDeviceType device, ConnectionType connection, boolean resetList) {
        if (resetList)
            messageList.clear();
        // In the internal network mode, queues: open with the fixed frame, close, read everything
        // (expecting the reply prefix "SOUTH,ALL," with an interval of 5 and 15 retries), then
        // close with the fixed frame.
        if (ReceiverBase.ensureInstance().config.config.getMode() == DataSourceType.DeviceInternalNetwork_1) {
            CommandRequest qRequest = new CommandRequest();
            qRequest.commandText = "24 35 CA 01 00 02 D8";
            qRequest.resendInterval = 4;
            qRequest.retriesLeft = 20;
            qRequest.expectedResponse = "NAK";
            qRequest.description = AppHelper.getString(R.string.command_function_south_connect_board);
            qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
            qRequest.commandText = "SOUTH,CLOSE,\r\n";
            qRequest.expectedResponse = "NAK";
            qRequest.resendInterval = 3;
            qRequest.retriesLeft = 9;
            qRequest.description = AppHelper.getString(R.string.command_function_south_close_network);
            qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
            qRequest.commandText = "SOUTH,READALL,\r\n";
            qRequest.expectedResponse = "SOUTH,ALL,";
            qRequest.resendInterval = 5;
            qRequest.retriesLeft = 15;
            qRequest.description = AppHelper.getString(R.string.command_function_get_datalink_netWork_parmater);
            qRequest = AddingResultFactory.addAndCreateResult(messageList, qRequest);
            qRequest.commandText = "24 35 CA 01 00 00 DA";
            qRequest.resendInterval = 5;
            qRequest.retriesLeft = 20;
            qRequest.expectedResponse = "NAK";
            qRequest.description = AppHelper.getString(R.string.command_function_south_disconnect_board);
            messageList.add(qRequest);
        } else if (ReceiverBase.ensureInstance().config.config.getMode() == DataSourceType.UHFRadio_2) {
        }
        // The query request is always appended last, after any network steps.
        buildQuery(device, connection);
        return messageList;
    }

    @Override
    public ArrayList<Command> buildFilterRequest(GpsDeviceType device, ConnectionType connection, boolean resetList, String registrationCode) {
        return messageList;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.South_HEX;
    }

    @Override
    public void onCommand(GnssBrand brand) {
        this.brand = brand;
    }

    @Override
    public void applyStatus(GpsDeviceType device, ConnectionType connection, boolean samplingRate) {
    }

    @Override
    public void applyConfig(GpsDeviceType device, ConnectionType connection, boolean samplingRate) {
    }

    @Override
    public ArrayList<Command> buildPollRequest(GpsDeviceType device, ConnectionType connection) {
        return null;
    }
}
