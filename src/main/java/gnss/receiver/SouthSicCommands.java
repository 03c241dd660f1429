/*
 * Builds ordered queues of text commands for a South receiver that speaks the SIC protocol. Each
 * builder fills CommandRequest entries with the command text, the reply text that confirms it, a
 * resend interval, a retry count and a localized description, then appends them to the inherited
 * messageList and returns that list. Because the list is shared, builders combine by calling each
 * other and their output piles up; only a clear flag or the clearAndCreateResult helper starts a
 * new sequence. Base, rover and static setups switch the system mode, set up the correction link
 * through buildSetup, send their own parameters and end with status queries.
 */
package gnss.receiver;

import com.bratania.cube.LocalizedFormat;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import app.activity.AppHelper;
import network.ApnInfo;
import util.StringUtils;
import java.util.ArrayList;
import java.util.Locale;
import app.gnss2.AlgorithmSettings;
import app.gnss2.CentroidAccumulator;
import app.gnss2.ConnectionConfig;
import app.gnss2.ConnectionSettings;
import app.gnss2.ConnectionSettings2;
import app.gnss2.CoordinateSettings;
import app.gnss2.CorrectionProtocol;
import app.gnss2.CorrectionProtocol2;
import app.gnss2.Config2;
import app.gnss2.DataSourceType;
import app.gnss2.DefaultSettings;
import app.gnss2.DualSlot;
import app.gnss2.TrackingParams;
import text.StringFormat;
import app.command.Command;
import app.command.CommandRequest;

// Command builder for South receivers speaking the SIC protocol.
public class SouthSicCommands extends DeviceHandler {
    /**
     * Tells the surrounding handler code that this builder belongs to the South SIC receiver
     * family.
     */
    @Override
    public DeviceType getDeviceType() {
        return DeviceType.South_SIC;
    }

    /**
     * Queues the status query, the NMEA output setup without clearing, a read of all network
     * parameters, and the status query again, in that order. The list is cleared first only when
     * clear is true, so with false these requests follow whatever is already queued.
     */
    @Override
    public ArrayList<Command> buildReplies(GpsDeviceType deviceType, ConnectionType hitResult, boolean clear) {
        if (clear) {
            messageList.clear();
        }
        // The status query is queued both before and after the output setup, so the data-link
        // state is read again once the log commands have been sent.
        buildQuery(deviceType, hitResult);
        buildTimedRequest(deviceType, false, hitResult, null, false);
        CommandRequest cmd = new CommandRequest();
        // Get commands expect an echo that begins "SIC,,GET,<key>,OK," and is followed by the
        // values, so the expected text holds only that fixed prefix.
        cmd.commandText = "#sic,,get,network.allpara\r\n";
        cmd.expectedResponse = "SIC,,GET,NETWORK.ALLPARA,OK,";
        cmd.resendInterval = 3;
        cmd.retriesLeft = 9;
        cmd.description = AppHelper.getString(R.string.command_function_get_datalink_netWork_parmater);
        messageList.add(cmd);
        buildQuery(deviceType, hitResult);
        return messageList;
    }

    /**
     * Appends the two status reads used after most setups: the GPXXX summary output and the
     * current data link. It never clears the list, so each call adds two more requests to the end.
     */
    @Override
    public ArrayList<Command> buildQuery(GpsDeviceType deviceType, ConnectionType hitResult) {
        CommandRequest cmd = new CommandRequest();
        cmd.commandText = "#sic,,log,gpxxx\r\n";
        cmd.expectedResponse = "GPXXX";
        cmd.resendInterval = 3;
        cmd.retriesLeft = 9;
        cmd.description = AppHelper.getString(R.string.command_function_set_getall_output);
        // cmd is passed with the list to addAndCreateResult, and the request it returns becomes
        // the data-link query, which is added to the list explicitly below.
        CommandRequest cmd2 = AddingResultFactory.addAndCreateResult(messageList, cmd);
        cmd2.commandText = "#sic,,get,device.cur_datalink";
        cmd2.expectedResponse = "@SIC,,GET,DEVICE.CUR_DATALINK,OK,";
        cmd2.resendInterval = 3;
        cmd2.retriesLeft = 9;
        cmd2.description = AppHelper.getString(R.string.command_function_get_data_link);
        messageList.add(cmd2);
        return messageList;
    }

    /**
     * Adds nothing and returns the shared list as it stands, including any requests left by
     * earlier builders.
     */
    @Override
    public ArrayList<Command> buildRequest(GpsDeviceType deviceType, ConnectionType hitResult, ApnInfo apnInfo) {
        return messageList;
    }

    /**
     * Switches the receiver to its network data link, writes the network parameter string built
     * from the two ApnInfo values, and then fetches the NTRIP source table. The sequence starts
     * from clearAndCreateResult, so any earlier requests do not precede it.
     */
    @Override
    public ArrayList<Command> buildRangeRequest(GpsDeviceType deviceType, ConnectionType hitResult, ApnInfo apnInfo, ApnInfo apnInfo2) {
        CommandRequest cmd = ClearingResultFactory.clearAndCreateResult(messageList);
        cmd.commandText = "#sic,,set,device.cur_datalink,network";
        cmd.expectedResponse = "SIC,,SET,DEVICE.CUR_DATALINK,NETWORK,OK";
        cmd.resendInterval = 3;
        cmd.retriesLeft = 9;
        cmd.description = AppHelper.getString(R.string.command_function_set_cur_dataLink_network);
        messageList.add(cmd);
        Locale locale = Locale.ENGLISH;
        // The network.allpara value is a list of 19 fields separated by pipes. Field 10 joins the
        // two DualSlot values with a colon, and field 8 is the accumulator count formatted with
        // %d. Here the first four fields and fields 15, 16, 18 and 19 are left empty.
        String networkParams = StringFormat.formatWithLocale(locale, "%s|%s|%s|%s|%s|%s|%s|%d|%s|%s:%s|%s|%s|%s|%s|%s|%s|%s|%s",
                "",
                "",
                "",
                "",
                "MODEGPRS",
                "MODENTRIP",
                ((CentroidAccumulator) apnInfo.second).sum,
                ((CentroidAccumulator) apnInfo.second).count,
                apnInfo.first,
                ((DualSlot) apnInfo.third).first,
                ((DualSlot) apnInfo.third).second,
                apnInfo2.first,
                apnInfo2.second,
                apnInfo2.third,
                "",
                "",
                "OFF",
                "",
                "");
        String relayCmd = StringFormat.formatWithLocale(locale, "#sic,,set,network.allpara,%s\r\n", networkParams);
        CommandRequest cmd2 = new CommandRequest();
        cmd2.commandText = relayCmd;
        // The expected echo repeats the full parameter string and is upper-cased, so lower-case
        // text such as host names or mount points is compared in upper case. The matching command
        // text keeps its original case.
        cmd2.expectedResponse = StringFormat.formatWithLocale(locale, "SIC,,SET,NETWORK.ALLPARA,%s,OK", networkParams).toUpperCase();
        cmd2.resendInterval = 3;
        cmd2.retriesLeft = 9;
        cmd2.description = AppHelper.getString(R.string.command_function_set_datalink_network_parmater);
        CommandRequest cmd3 = AddingResultFactory.addAndCreateResult(messageList, cmd2);
        // The source-table fetch waits for the ENDSOURCETABLE marker. Its resend interval of 60
        // and 180 retries allow far more time than the 3 and 9 used by the plain set commands.
        cmd3.commandText = StringFormat.formatWithLocale(locale, "#sic,,get,network.sourcetable\r\n");
        cmd3.expectedResponse = "ENDSOURCETABLE";
        cmd3.expectedResponse = "ENDSOURCETABLE".toUpperCase();
        cmd3.resendInterval = 60;
        cmd3.retriesLeft = 180;
        cmd3.description = AppHelper.getString(R.string.command_function_set_start_get_mount_point);
        messageList.add(cmd3);
        return messageList;
    }

    /**
     * Adds nothing and returns the shared list unchanged.
     */
    @Override
    public ArrayList<Command> buildNamedRequest(GpsDeviceType deviceType, ConnectionType hitResult, boolean clear, String str) {
        return messageList;
    }

    /**
     * Stops raw-data logging and then turns on periodic NMEA-style outputs, each with its ontime
     * period: GGA, GSA, ZDA and GST every 1, GSV every 5 and BPQ every 10. The list is cleared
     * only when includeInfo is true; the clear argument is not read.
     */
    @Override
    public ArrayList<Command> buildTimedRequest(GpsDeviceType deviceType, boolean includeInfo, ConnectionType hitResult, ConnectionConfig connectionConfig, boolean clear) {
        if (includeInfo) {
            messageList.clear();
        }
        CommandRequest cmd = new CommandRequest();
        // Raw-data output is switched off before the periodic logs are enabled, so the logs are
        // set up after that output has stopped.
        cmd.commandText = "#sic,,unlog,rawdata\r\n";
        cmd.expectedResponse = "SIC,,UNLOG,RAWDATA,OK,";
        cmd.resendInterval = 3;
        cmd.retriesLeft = 9;
        cmd.description = AppHelper.getString(R.string.command_function_south_unlog_raw_data);
        CommandRequest cmd2 = AddingResultFactory.addAndCreateResult(messageList, cmd);
        cmd2.commandText = "#sic,,log,gga,ontime,1";
        cmd2.expectedResponse = "SIC,,LOG,GGA,ONTIME,1,OK,";
        cmd2.resendInterval = 3;
        cmd2.retriesLeft = 9;
        cmd2.description = AppHelper.getString(R.string.command_function_set_data_output);
        CommandRequest cmd3 = AddingResultFactory.addAndCreateResult(messageList, cmd2);
        cmd3.commandText = "#sic,,log,gsa,ontime,1";
        cmd3.expectedResponse = "SIC,,LOG,GSA,ONTIME,1,OK,";
        cmd3.resendInterval = 3;
        cmd3.retriesLeft = 9;
        cmd3.description = AppHelper.getString(R.string.command_function_set_data_output);
        CommandRequest cmd4 = AddingResultFactory.addAndCreateResult(messageList, cmd3);
        cmd4.commandText = "#sic,,log,gsa,ontime,1";
        cmd4.expectedResponse = "SIC,,LOG,GSA,ONTIME,1,OK,";
        cmd4.resendInterval = 3;
        cmd4.retriesLeft = 9;
        cmd4.description = AppHelper.getString(R.string.command_function_set_data_output);
        CommandRequest cmd5 = AddingResultFactory.addAndCreateResult(messageList, cmd4);
        cmd5.commandText = "#sic,,log,zda,ontime,1";
        cmd5.expectedResponse = "SIC,,LOG,ZDA,ONTIME,1,OK,";
        cmd5.resendInterval = 3;
        cmd5.retriesLeft = 9;
        cmd5.description = AppHelper.getString(R.string.command_function_set_data_output);
        CommandRequest cmd6 = AddingResultFactory.addAndCreateResult(messageList, cmd5);
        cmd6.commandText = "#sic,,log,gst,ontime,1";
        cmd6.expectedResponse = "SIC,,LOG,GST,ONTIME,1,OK,";
        cmd6.resendInterval = 3;
        cmd6.retriesLeft = 9;
        cmd6.description = AppHelper.getString(R.string.command_function_set_data_output);
        CommandRequest cmd7 = AddingResultFactory.addAndCreateResult(messageList, cmd6);
        cmd7.commandText = "#sic,,log,gsv,ontime,5";
        cmd7.expectedResponse = "SIC,,LOG,GSV,ONTIME,5,OK,";
        cmd7.resendInterval = 3;
        cmd7.retriesLeft = 9;
        cmd7.description = AppHelper.getString(R.string.command_function_set_data_output);
        CommandRequest cmd8 = AddingResultFactory.addAndCreateResult(messageList, cmd7);
        cmd8.commandText = "#sic,,log,bpq,ontime,10";
        cmd8.expectedResponse = "SIC,,LOG,BPQ,ONTIME,10,OK,";
        cmd8.resendInterval = 3;
        cmd8.retriesLeft = 9;
        cmd8.description = AppHelper.getString(R.string.command_function_set_data_output);
        messageList.add(cmd8);
        return messageList;
    }

    /**
     * Puts the receiver in base mode and configures its correction link through buildSetup. It
     * then sends the base parameters and the start position, and finishes with buildInfoRequest.
     * The sequence starts from clearAndCreateResult, so earlier requests are not kept ahead of it.
     */
    @Override
    public ArrayList<Command> buildFullConfig(GpsDeviceType deviceType, ConnectionType hitResult, CoordinateSettings coordinateSettings, ConnectionConfig connectionConfig, DefaultSettings defaultSettings, Config2 config2, AlgorithmSettings algorithmSettings) {
        String solution;
        CommandRequest cmd = ClearingResultFactory.clearAndCreateResult(messageList);
        cmd.commandText = "#sic,,set,device.sys_mode,base";
        cmd.expectedResponse = "SIC,,SET,DEVICE.SYS_MODE,BASE,OK";
        cmd.resendInterval = 3;
        cmd.retriesLeft = 9;
        cmd.description = AppHelper.getString(R.string.command_function_set_base_mode);
        messageList.add(cmd);
        // When the data source is the receiver's own network, this changes the caller's config2 so
        // that ntrip.type becomes PPP_2. buildSetup then picks MODESOUTH instead of MODENTRIP. The
        // change stays in config2 after this call returns.
        if (config2.getMode() == DataSourceType.DeviceInternalNetwork_1) {
            config2.ntrip.type = CorrectionProtocol.PPP_2;
        }
        // Called with clear false, so the data-link commands are appended after the base-mode
        // command. Called with clearCache true, so the network string carries the client fields
        // and the OFF/ON flags in fields 15 and 16.
        buildSetup(deviceType, hitResult, config2, false, true);
        Locale locale = Locale.ENGLISH;
        // Locale.ENGLISH keeps a dot as the decimal separator. Latitude and longitude use 10
        // decimals and altitude uses 3, so an altitude of 12.34567 becomes "12.346".
        String lat = StringFormat.formatWithLocale(locale, "%.10f", coordinateSettings.settings.getLatitude());
        String lon = StringFormat.formatWithLocale(locale, "%.10f", coordinateSettings.settings.getLongitude());
        String alt = StringFormat.formatWithLocale(locale, "%.3f", coordinateSettings.settings.getAltitude());
        // A solution value of 2 selects "repeat" and 1 selects "single". Any other value leaves
        // the field empty in the gnss.base string.
        if (coordinateSettings.solution == 2) {
            solution = "repeat";
        } else {
            solution = coordinateSettings.solution == 1 ? "single" : "";
        }
        String code = coordinateSettings.code;
        String protocol = "";
        CorrectionProtocol2 correctionProtocol = connectionConfig.protocol;
        // The correction mode is "rtk" unless the protocol is RTCM_RTD, which changes it to "rtd"
        // and leaves the format name empty. RTCM3 maps to "rtcm30", and CMR, RTCA, RTCM_RTK,
        // NOVATELX and sCMRx each have their own lower-case names.
        String correctionTerms = "rtk";
        if (correctionProtocol != CorrectionProtocol2.RTCM3) {
            if (correctionProtocol == CorrectionProtocol2.CMR) {
                protocol = "cmr";
            } else if (correctionProtocol == CorrectionProtocol2.RTCA) {
                protocol = "rtca";
            } else if (correctionProtocol == CorrectionProtocol2.RTCM_RTK) {
                protocol = "rtcm23";
            } else if (correctionProtocol == CorrectionProtocol2.RTCM_RTD) {
                // RTD changes the correction mode and leaves the format name empty
                correctionTerms = "rtd";
            } else if (correctionProtocol == CorrectionProtocol2.NOVATELX) {
                protocol = "novatelx";
            } else if (correctionProtocol == CorrectionProtocol2.sCMRx) {
                protocol = "scmrx";
            } else if (correctionProtocol == CorrectionProtocol2.ROX || correctionProtocol == CorrectionProtocol2.CMRPlus) {
                // no format name for these protocols
            } else if (correctionProtocol == CorrectionProtocol2.RTCM32) {
                // no format name for this protocol
            }
        } else {
            protocol = "rtcm30";
        }
        // The integer retries value is widened to a double so it prints with %.3f. A value of 5
        // prints as "5.000".
        double time = connectionConfig.retries;
        // Example: solution 1, RTCM3, retries 5, code "B1", threshold 2.0 give
        // "#sic,,set,gnss.base,single|rtk|rtcm30|1|5.000|B1|2.000|". The expected reply is the
        // same string with "SIC,,SET,GNSS.BASE," in front, ",OK" added at the end, all in upper
        // case.
        String cmdBase = StringFormat.formatWithLocale(locale, "#sic,,set,gnss.base,%s|%s|%s|%d|%.3f|%s|%.3f|", solution, correctionTerms, protocol, 1, time, code, coordinateSettings.threshold);
        String cmdSuccess = StringFormat.formatWithLocale(locale, "SIC,,SET,GNSS.BASE,%s|%s|%s|%d|%.3f|%s|%.3f|", solution, correctionTerms, protocol, 1, time, code, coordinateSettings.threshold) + "," + "OK";
        cmdSuccess = cmdSuccess.toUpperCase();
        CommandRequest cmd2 = new CommandRequest();
        cmd2.commandText = cmdBase;
        cmd2.expectedResponse = cmdSuccess;
        cmd2.resendInterval = 3;
        cmd2.retriesLeft = 9;
        cmd2.description = AppHelper.getString(R.string.command_function_set_base_start);
        CommandRequest cmd3 = AddingResultFactory.addAndCreateResult(messageList, cmd2);
        // The start position is sent as "lat|lon|alt" using the strings formatted above. The
        // expected reply is built from the same strings, so the reply has to echo the full
        // precision.
        cmd3.commandText = StringFormat.formatWithLocale(locale, "#sic,,set,device.startbase,%s|%s|%s", lat, lon, alt);
        cmd3.expectedResponse = StringFormat.formatWithLocale(locale, "SIC,,SET,DEVICE.STARTBASE,%s|%s|%s,OK", lat, lon, alt);
        String cmd3e = cmd3.commandText;
        String cmd3f = cmd3.expectedResponse;
        // The CR LF ending is added only to the command text, after the expected reply was built,
        // so the expected reply has no line ending.
        cmd3.commandText = StringUtils.concat(cmd3e, "\r\n");
        cmd3.expectedResponse = cmd3f;
        cmd3.resendInterval = 3;
        cmd3.retriesLeft = 9;
        cmd3.description = AppHelper.getString(R.string.command_function_set_base_start);
        messageList.add(cmd3);
        // Passes clear false, so the data-link read and status queries are added after the base
        // commands.
        buildInfoRequest(deviceType, hitResult, false);
        return messageList;
    }

    /**
     * Chooses which correction links to set up from config2's data-source mode, then queues the
     * commands for each chosen link in a fixed order: UHF radio, network, external port,
     * Bluetooth. When clear is true the list is emptied first and status queries are added at the
     * end. Nested callers pass false and add their own queries.
     */
    @Override
    public ArrayList<Command> buildSetup(GpsDeviceType deviceType, ConnectionType hitResult, Config2 config2, boolean clear, boolean clearCache) {
        if (clear) {
            messageList.clear();
        }
        boolean flag = false;
        boolean flag2 = false;
        boolean flag3 = false;
        boolean flag4 = false;
        // None and UHF radio both use the UHF link. DUAL sets up the UHF, network and external
        // links together. Any mode not listed here also falls back to UHF.
        if (config2.getMode() == DataSourceType.None_0 || config2.getMode() == DataSourceType.UHFRadio_2) {
            flag = true;
        } else if (config2.getMode() == DataSourceType.DeviceInternalNetwork_1) {
            flag2 = true;
        } else if (config2.getMode() == DataSourceType.ExternalSerialPort_3) {
            flag3 = true;
        } else if (config2.getMode() == DataSourceType.SentByFieldControllerApp_4) {
            flag4 = true;
        } else if (config2.getMode() == DataSourceType.DUAL_5) {
            flag = true;
            flag2 = true;
            flag3 = true;
        } else {
            flag = true;
        }
        if (flag) {
            TrackingParams param = config2.rtcm;
            CommandRequest cmd = new CommandRequest();
            cmd.commandText = "#sic,,set,device.cur_datalink,uhf";
            cmd.expectedResponse = "SIC,,SET,DEVICE.CUR_DATALINK,UHF,OK";
            cmd.resendInterval = 3;
            cmd.retriesLeft = 9;
            cmd.description = AppHelper.getString(R.string.command_function_set_cur_dataLink_uhf);
            CommandRequest cmd2 = AddingResultFactory.addAndCreateResult(messageList, cmd);

            // The radio channel comes from the rtcm settings' retryCount. A value of 7 gives
            // "#sic,,set,radio.cur_channel,7" and adds " [7]" to the description.
            cmd2.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "#sic,,set,radio.cur_channel,%d", param.retryCount);
            cmd2.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "SIC,,SET,RADIO.CUR_CHANNEL,%d,OK", param.retryCount);
            cmd2.resendInterval = 3;
            cmd2.retriesLeft = 9;
            cmd2.description = AppHelper.getString(R.string.command_function_set_radio_channel);
            String freqSuffix = StringFormat.format(" [%d]", param.retryCount);
            cmd2.description += freqSuffix;
            messageList.add(cmd2);
        }
        if (flag2) {
            CommandRequest netCmd = new CommandRequest();
            // Switching the data link to network is skipped when the stored receiver configuration
            // already uses DeviceInternalNetwork_1. The parameter write and network init below run
            // either way.
            if (ReceiverBase.ensureInstance().config.config.getMode() != DataSourceType.DeviceInternalNetwork_1) {
                netCmd.commandText = "#sic,,set,device.cur_datalink,network";
                netCmd.expectedResponse = "SIC,,SET,DEVICE.CUR_DATALINK,NETWORK,OK";
                netCmd.resendInterval = 10;
                netCmd.retriesLeft = 30;
                netCmd.description = AppHelper.getString(R.string.command_function_set_cur_dataLink_network);
                messageList.add(netCmd);
            }
            ConnectionSettings ntrip = config2.ntrip;
            String usePPP;
            // PPP_2 writes MODESOUTH as the sixth field of the parameter string; every other ntrip
            // type writes MODENTRIP.
            if (ntrip.type == CorrectionProtocol.PPP_2) {
                usePPP = "MODESOUTH";
            } else {
                usePPP = "MODENTRIP";
            }

            // Pipe-separated parameter list for network.allpara
            String networkParams;
            // With clearCache true, the first two fields repeat clientInfo.first and fields 15 and
            // 16 become OFF and ON. With false, those fields stay empty. The remaining fields are
            // the same in both forms.
            if (clearCache) {
                networkParams = StringFormat.formatWithLocale(Locale.ENGLISH, "%s|%s|%s|%s|%s|%s|%s|%d|%s|%s:%s|%s|%s|%s|%s|%s|%s|%s|%s",
                        ntrip.clientInfo.first,
                        ntrip.clientInfo.first,
                        "",
                        "",
                        "MODEGPRS",
                        usePPP,
                        ((CentroidAccumulator) ntrip.clientInfo.second).sum,
                        ((CentroidAccumulator) ntrip.clientInfo.second).count,
                        ntrip.clientInfo.first,
                        ((DualSlot) ntrip.clientInfo.third).first,
                        ((DualSlot) ntrip.clientInfo.third).second,
                        ntrip.userInfo.first,
                        ntrip.userInfo.second,
                        ntrip.userInfo.third,
                        "OFF",
                        "ON",
                        "OFF",
                        "",
                        "");
            } else {
                networkParams = StringFormat.formatWithLocale(Locale.ENGLISH, "%s|%s|%s|%s|%s|%s|%s|%d|%s|%s:%s|%s|%s|%s|%s|%s|%s|%s|%s",
                        "",
                        "",
                        "",
                        "",
                        "MODEGPRS",
                        usePPP,
                        ((CentroidAccumulator) ntrip.clientInfo.second).sum,
                        ((CentroidAccumulator) ntrip.clientInfo.second).count,
                        ntrip.clientInfo.first,
                        ((DualSlot) ntrip.clientInfo.third).first,
                        ((DualSlot) ntrip.clientInfo.third).second,
                        ntrip.userInfo.first,
                        ntrip.userInfo.second,
                        ntrip.userInfo.third,
                        "",
                        "",
                        "OFF",
                        "",
                        "");
            }
            String allParams = StringFormat.formatWithLocale(Locale.ENGLISH, "#sic,,set,network.allpara,%s\r\n", networkParams);
            CommandRequest networkCmd = new CommandRequest();
            networkCmd.commandText = allParams;
            networkCmd.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "SIC,,SET,NETWORK.ALLPARA,%s,OK", networkParams).toUpperCase();
            // The parameter write gets a resend interval of 15 and 45 retries, and the
            // network.init that follows gets 60 and 180.
            networkCmd.resendInterval = 15;
            networkCmd.retriesLeft = 45;
            networkCmd.description = AppHelper.getString(R.string.command_function_set_datalink_network_parmater);
            CommandRequest initCmd = AddingResultFactory.addAndCreateResult(messageList, networkCmd);
            // network.init is queued only after the parameter write, so the receiver reconnects
            // using the parameters just set.
            initCmd.commandText = "#sic,,set,network.init";
            initCmd.expectedResponse = "SIC,,SET,NETWORK.INIT,OK";
            initCmd.resendInterval = 60;
            initCmd.retriesLeft = 180;
            initCmd.description = AppHelper.getString(R.string.command_function_set_reconnect_network);
            messageList.add(initCmd);
        }
        if (flag3) {
            CommandRequest cmd3 = new CommandRequest();
            cmd3.commandText = "#sic,,set,device.cur_datalink,ext";
            cmd3.expectedResponse = "SIC,,SET,DEVICE.CUR_DATALINK,EXT,OK";
            cmd3.resendInterval = 3;
            cmd3.retriesLeft = 9;
            cmd3.description = AppHelper.getString(R.string.command_function_set_cur_datalink_ext);
            messageList.add(cmd3);
        }
        if (flag4) {
            // Passes clear false so that the Bluetooth data-link command is appended to the
            // commands already queued.
            buildReset(deviceType, hitResult, false);
        }
        // Status queries are added only when this call cleared the list itself, which avoids
        // adding them twice when another builder calls buildSetup.
        if (clear) {
            buildQuery(deviceType, hitResult);
        }
        return messageList;
    }

    /**
     * Queues a single command that switches the current data link to Bluetooth. The list is
     * emptied first only when clear is true.
     */
    @Override
    public ArrayList<Command> buildReset(GpsDeviceType deviceType, ConnectionType hitResult, boolean clear) {
        if (clear) {
            messageList.clear();
        }
        CommandRequest cmd = new CommandRequest();
        cmd.commandText = "#sic,,set,device.cur_datalink,blue";
        cmd.expectedResponse = "SIC,,SET,DEVICE.CUR_DATALINK,BLUE,OK";
        cmd.resendInterval = 3;
        cmd.retriesLeft = 9;
        cmd.description = AppHelper.getString(R.string.command_function_set_cur_dataLink_blue);
        messageList.add(cmd);
        return messageList;
    }

    /**
     * Adds nothing and returns the shared list unchanged.
     */
    @Override
    public ArrayList<Command> buildChannelRequest(GpsDeviceType deviceType, ConnectionType hitResult, ConnectionSettings connectionSettings, boolean clear, boolean clearCache) {
        return messageList;
    }

    /**
     * Adds nothing and returns the shared list unchanged.
     */
    @Override
    public ArrayList<Command> buildModeRequest(GpsDeviceType deviceType, ConnectionType hitResult, TrackingParams trackingParams, boolean clear) {
        return messageList;
    }

    @Override
    public ArrayList<Command> buildTextRequest(GpsDeviceType deviceType, ConnectionType hitResult, String str) {
        CommandRequest cmd = ClearingResultFactory.clearAndCreateResult(messageList);
        Locale locale = Locale.ENGLISH;
        cmd.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.REGI,%s", str);
        cmd.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", cmd.commandText);
        cmd.resendInterval = 3;
        cmd.retriesLeft = 9;
        cmd.description = AppHelper.getString(R.string.title_instrument_register);
        CommandRequest infoCmd = AddingResultFactory.addAndCreateResult(messageList, cmd);
        infoCmd.commandText = "GET,DEVICE.EXPIRE_DATE";
        infoCmd.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", cmd.commandText);
        infoCmd.resendInterval = 3;
        infoCmd.retriesLeft = 9;
        infoCmd.description = AppHelper.getString(R.string.command_function_get_registration);
        messageList.add(infoCmd);
        return messageList;
    }

    /**
     * Adds nothing and returns the shared list unchanged.
     */
    @Override
    public ArrayList<Command> buildOptionRequest(GpsDeviceType deviceType, ConnectionType hitResult, boolean clearCache, ConnectionSettings2 connectionSettings2) {
        return messageList;
    }

    /**
     * Sets up rover operation. It sends rover mode, sets up the correction link through
     * buildSetup, sets the cut-off angle and then queues the status queries. The list is emptied
     * first only when clear is true.
     */
    @Override
    public ArrayList<Command> buildExtendedRequest(GpsDeviceType deviceType, boolean clear, ConnectionType hitResult, ConnectionConfig connectionConfig, Config2 config2, AlgorithmSettings algorithmSettings) {
        if (clear) {
            messageList.clear();
        }
        // Rover mode is sent unless the stored work mode (version) is 3. The rest of the sequence runs either
        // way.
        if (ReceiverBase.ensureInstance().config.version != 3) {
            CommandRequest cmd = new CommandRequest();
            cmd.commandText = "#sic,,set,device.sys_mode,rover";
            cmd.expectedResponse = "SIC,,SET,DEVICE.SYS_MODE,ROVER,OK";
            cmd.resendInterval = 3;
            cmd.retriesLeft = 9;
            cmd.description = AppHelper.getString(R.string.command_function_set_rover_mode);
            messageList.add(cmd);
        }
        // For the internal network this writes NTRIP_3 into the caller's config2, so buildSetup
        // sends MODENTRIP. buildFullConfig forces PPP_2 instead.
        if (config2.getMode() == DataSourceType.DeviceInternalNetwork_1) {
            config2.ntrip.type = CorrectionProtocol.NTRIP_3;
        }
        // Called with clearCache false, so the network parameter string leaves its first four
        // fields and fields 15 and 16 empty.
        buildSetup(deviceType, hitResult, config2, false, false);
        CommandRequest cmd2 = new CommandRequest();
        // The cut-off angle is taken from connectionConfig.retries. A value of 10 gives
        // "#sic,,set,gnss.rover.cutangle,10", and the description gets " [10]" appended.
        cmd2.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "#sic,,set,gnss.rover.cutangle,%d", connectionConfig.retries);
        cmd2.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "SIC,,SET,GNSS.ROVER.CUTANGLE,%d,OK", connectionConfig.retries);
        cmd2.resendInterval = 3;
        cmd2.retriesLeft = 9;
        cmd2.description = AppHelper.getString(R.string.command_function_set_cut_off_angle);
        cmd2.description = LocalizedFormat.appendFormatted(Locale.ENGLISH, " [%d]", new Object[]{Integer.valueOf(connectionConfig.retries)}, new StringBuilder().append(cmd2.description));
        messageList.add(cmd2);
        buildQuery(deviceType, hitResult);
        return messageList;
    }

    @Override
    public ArrayList<Command> buildLabelRequest(GpsDeviceType deviceType, ConnectionType hitResult, String str, boolean clear) {
        if (clear) {
            messageList.clear();
        }
        CommandRequest cmd = new CommandRequest();
        cmd.commandText = "SET,SENSOR.DISABLE";
        cmd.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", cmd.commandText);
        cmd.resendInterval = 10;
        cmd.retriesLeft = 30;
        cmd.description = AppHelper.getString(R.string.prompt_function_sensor_disable);
        CommandRequest cmd2 = AddingResultFactory.addAndCreateResult(messageList, cmd);
        cmd2.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,SENSOR.PARAMETER,%s", str);
        cmd2.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", cmd2.commandText);
        cmd2.resendInterval = 10;
        cmd2.retriesLeft = 30;
        cmd2.description = AppHelper.getString(R.string.prompt_function_sensor_setting);
        CommandRequest cmd3 = AddingResultFactory.addAndCreateResult(messageList, cmd2);
        cmd3.commandText = "SET,SENSOR.ENABLE";
        cmd3.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", cmd3.commandText);
        // The enable step uses 5 and 20, a different resend interval and retry count from the 10
        // and 30 used by the two steps before it.
        cmd3.resendInterval = 5;
        cmd3.retriesLeft = 20;
        cmd3.description = AppHelper.getString(R.string.prompt_function_sensor_enable);
        messageList.add(cmd3);
        return messageList;
    }

    /**
     * Puts the receiver in static mode and writes the static logging parameters. It starts from
     * clearAndCreateResult and ends with the status queries.
     */
    @Override
    public ArrayList<Command> buildPortRequest(GpsDeviceType deviceType, ConnectionType hitResult, DefaultSettings defaultSettings, AlgorithmSettings algorithmSettings) {
        CommandRequest cmd = ClearingResultFactory.clearAndCreateResult(messageList);
        cmd.commandText = "#sic,,set,device.sys_mode,static";
        cmd.expectedResponse = "SIC,,SET,DEVICE.SYS_MODE,STATIC,OK";
        cmd.resendInterval = 3;
        cmd.retriesLeft = 9;
        cmd.description = AppHelper.getString(R.string.command_function_set_static_mode_output);
        messageList.add(cmd);
        Locale locale = Locale.ENGLISH;
        // timeoutMs is converted to seconds with one decimal, so 5000 becomes "5.0". The error
        // model's value is multiplied by 1000, cut to an int and padded to four digits, so 0.0125
        // becomes "0012".
        String time = StringFormat.formatWithLocale(locale, "%.1f", ((double) defaultSettings.timeoutMs) / 1000.0d);
        String rate = StringFormat.formatWithLocale(locale, "%d", defaultSettings.updateRate);
        String index = StringFormat.formatWithLocale(locale, "%04d", (int) (defaultSettings.errorModel.computeError() * 1000.0d));
        String threshold = StringFormat.formatWithLocale(locale, "%.5f", defaultSettings.threshold);
        // Example: rate 1, time "5.0", threshold 0.5 and index "0012" give
        // "#sic,,set,gnss.static,1|5.0|0.50000|0012|" followed by CR LF. The expected reply has no
        // line ending and ends in "|,OK".
        String cmdBase = StringFormat.formatWithLocale(locale, "#sic,,set,gnss.static,%s|%s|%s|%s|\r\n", rate, time, threshold, index);
        String cmdSuccess = "SIC,,SET,GNSS.STATIC," + rate + "|" + time + "|" + threshold + "|" + index + "|";
        String cmdSuccess2 = cmdSuccess + "," + "OK";
        CommandRequest cmd2 = new CommandRequest();
        cmd2.commandText = cmdBase;
        cmd2.expectedResponse = cmdSuccess2;
        cmd2.expectedResponse = cmdSuccess2.toUpperCase();

        cmd2.resendInterval = 3;
        cmd2.retriesLeft = 9;
        cmd2.description = AppHelper.getString(R.string.title_static_setting);
        messageList.add(cmd2);
        buildQuery(deviceType, hitResult);
        return messageList;
    }

    /**
     * Adds nothing and returns the shared list unchanged.
     */
    @Override
    public ArrayList<Command> buildStatusRequest(GpsDeviceType deviceType, ConnectionType hitResult, boolean clear) {
        return messageList;
    }

    /**
     * Adds nothing and returns the shared list unchanged.
     */
    @Override
    public ArrayList<Command> buildTripleRequest(GpsDeviceType deviceType, ConnectionType hitResult, boolean clear, String str, String str2, String str3) {
        return messageList;
    }

    /**
     * Reads back the link settings for the stored data-source mode: the radio channel for UHF, all
     * network parameters for the internal network, and nothing extra for any other mode. The
     * status queries are always appended at the end.
     */
    @Override
    public ArrayList<Command> buildInfoRequest(GpsDeviceType deviceType, ConnectionType hitResult, boolean clear) {
        if (clear) {
            messageList.clear();
        }
        // The mode is read from the global receiver configuration, not from an argument, so the
        // result depends on what is stored when this runs.
        if (ReceiverBase.ensureInstance().config.config.getMode() == DataSourceType.UHFRadio_2) {
            CommandRequest cmd2 = new CommandRequest();
            cmd2.commandText = "#sic,,get,radio.cur_channel\r\n";
            cmd2.expectedResponse = "SIC,,GET,RADIO.CUR_CHANNEL,OK,";
            cmd2.resendInterval = 3;
            cmd2.retriesLeft = 9;
            cmd2.description = AppHelper.getString(R.string.command_function_get_datalink_radio_channel);
            messageList.add(cmd2);
        } else if (ReceiverBase.ensureInstance().config.config.getMode() == DataSourceType.DeviceInternalNetwork_1) {
            CommandRequest cmd = new CommandRequest();
            cmd.commandText = "#sic,,get,network.allpara\r\n";
            cmd.expectedResponse = "SIC,,GET,NETWORK.ALLPARA,OK,";
            cmd.resendInterval = 3;
            cmd.retriesLeft = 9;
            cmd.description = AppHelper.getString(R.string.command_function_get_datalink_netWork_parmater);
            messageList.add(cmd);
        }
        buildQuery(deviceType, hitResult);
        return messageList;
    }

    /**
     * Adds nothing and returns the shared list unchanged.
     */
    @Override
    public ArrayList<Command> buildFilterRequest(GpsDeviceType deviceType, ConnectionType hitResult, boolean clear, String str) {
        return messageList;
    }

    /**
     * Has no effect for this receiver type.
     */
    @Override
    public void applyConfig(GpsDeviceType deviceType, ConnectionType hitResult, boolean clear) {}

    /**
     * Has no effect for this receiver type.
     */
    @Override
    public void applyStatus(GpsDeviceType deviceType, ConnectionType hitResult, boolean clear) {}

    /**
     * Returns null, not the shared list, so callers receive no queue from this builder.
     */
    @Override
    public ArrayList<Command> buildPollRequest(GpsDeviceType deviceType, ConnectionType hitResult) {
        return null;
    }
}
