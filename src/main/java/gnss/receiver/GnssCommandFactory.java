/*
 * Turns receiver settings into ordered queues of CommandRequest objects. Each request holds a
 * comma-separated command, the reply expected back (mostly "@GNSS," plus the command plus ",OK"),
 * optional resend timing and a localized description. Every builder works on the inherited
 * messageList: some start it afresh, some append, and the base, rover and static builders chain
 * smaller builders with needReset false so all their steps land in one queue in a fixed order.
 * Several builders end by appending the GETALL query from buildReplies. Antenna setup in two
 * builders goes straight to DeviceManager while the queue is being built. Device-specific branches
 * depend on GpsDeviceType checks, on ordinals 9 and 10, and on feature flags read from
 * ReceiverBase.ensureInstance().
 */
package gnss.receiver;

import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.ArtkConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.setting.NmeaConfig;
import app.activity.AppHelper;
import app.gps.fragment.SatelliteDataFragment;
import app.gnss2.AlgorithmSettings;
import app.gnss2.Config2;
import app.gnss2.ConnectionConfig;
import app.gnss2.ConnectionSettings;
import app.gnss2.CoordinateSettings;
import app.gnss2.CorrectionProtocol;
import app.gnss2.CorrectionProtocol2;
import app.gnss2.DualSlot;
import app.gnss2.DataSourceType;
import app.gnss2.DefaultSettings;
import app.gnss2.ConnectionSettings2;
import app.gnss2.PeerConfig;
import app.gnss2.RateOption;
import app.gnss2.SerialConfig;
import app.gnss2.CentroidAccumulator;
import app.gnss2.TrackingParams;
import app.command.Command;
import app.command.CommandRequest;
import network.ApnInfo;
import text.StringFormat;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Fills the messageList inherited from DeviceHandler and returns that same list from the list
 * builders, so callers and nested builders all see one shared queue. A common pattern passes a
 * filled request to AddingResultFactory.addAndCreateResult and then fills the request it returns
 * for the next step. The last request of such a chain is queued with messageList.add, so a new
 * step added to a chain must keep that final add.
 */
public class GnssCommandFactory extends DeviceHandler {
    /**
     * Renders a rate for the PORTS.OUTPUT.NMEA command. Zero becomes "0". Any other value below 1,
     * negatives included, keeps one decimal, so 0.2 gives "0.2". Values of 1 or more keep only the
     * whole part, so 1.0 gives "1" and 1.5 also gives "1".
     */
    private static String formatNumber(double number) {
        if (number < 1) {
            if (number == 0) return "0";
            else return StringFormat.format("%.1f", number);
        }

        // The int cast drops the fraction instead of rounding, so 2.9 becomes "2".
        return StringFormat.format("%d", (int) number);
    }

    /**
     * Queues the APN name, user and password for the receiver's cellular link and returns
     * messageList. With needClear the queue starts with a CUR_DATALINK,NETWORK step and ends with
     * a network reset plus a status poll. Without it, the three APN steps are appended to whatever
     * is already queued, which is how buildChannelRequest uses it.
     */
    public ArrayList buildApnCommands(ApnInfo apn, boolean needClear) {
        if (needClear) {
            // Only the needClear path gets its first request from ClearingResultFactory, so only a
            // standalone call starts the queue afresh.
            CommandRequest request = ClearingResultFactory.clearAndCreateResult(messageList);

            request.commandText = "SET,DEVICE.CUR_DATALINK,NETWORK";
            request.expectedResponse = "@GNSS,SET,DEVICE.CUR_DATALINK,NETWORK,OK";
            request.description = AppHelper.getString(R.string.command_function_set_cur_dataLink_network);

            messageList.add(request);
        }

        CommandRequest networkPwd = new CommandRequest();

        // The APN name is read from apn.first and cast to String, so that slot must hold a String
        // or the cast throws. The same value is echoed in brackets in the description.
        networkPwd.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.APN,%s", (String) apn.first);
        networkPwd.expectedResponse = "@GNSS," + networkPwd.commandText + ",OK";
        networkPwd.description = AppHelper.getString(R.string.command_function_set_apn_name) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", (String) apn.first);
        networkPwd = AddingResultFactory.addAndCreateResult(messageList, networkPwd);

        // A null user or password is replaced with "" on the caller's ApnInfo itself, so the
        // command ends in an empty field, as in "SET,NETWORK.APNUSER,", and the caller sees the
        // change afterwards.
        if (apn.second == null) {
            apn.second = "";
        }

        networkPwd.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.APNUSER,%s", (String) apn.second);
        networkPwd.expectedResponse = "@GNSS," + networkPwd.commandText + ",OK";
        // An empty user name is shown as [NULL] in the description, while the command itself still
        // carries the empty field.
        networkPwd.description = AppHelper.getString(R.string.command_function_set_apn_user) + (apn.second == null || ((String) apn.second).isEmpty() ? " [NULL]" : StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", (String) apn.second));
        networkPwd = AddingResultFactory.addAndCreateResult(messageList, networkPwd);

        if (apn.third == null) {
            apn.third = "";
        }

        networkPwd.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.APNPASS,%s", (String) apn.third);
        networkPwd.expectedResponse = "@GNSS," + networkPwd.commandText + ",OK";
        // Unlike the name and user steps, the password step puts no value into its description.
        networkPwd.description = AppHelper.getString(R.string.command_function_set_apn_password);

        messageList.add(networkPwd);

        // After a standalone APN change, the link is reset and then polled until the expected
        // status reply arrives.
        if (needClear) {
            networkPwd = new CommandRequest();

            networkPwd.commandText = "SET,NETWORK.RESET";
            networkPwd.expectedResponse = "@GNSS," + networkPwd.commandText + ",OK";
            networkPwd.description = AppHelper.getString(R.string.command_function_set_network_reset);

            networkPwd = AddingResultFactory.addAndCreateResult(messageList, networkPwd);

            networkPwd.commandText = "GET,NETWORK.STATUS";
            // This poll waits for a reply with an extra field after OK instead of a plain OK. It
            // uses resendInterval 10 and retriesLeft 60, the longest pair in this method.
            networkPwd.expectedResponse = "@GNSS," + networkPwd.commandText + ",OK,0431";
            networkPwd.resendInterval = 10;
            networkPwd.retriesLeft = 60;
            // The status poll has an empty description, unlike every other step queued here.
            networkPwd.description = "";

            messageList.add(networkPwd);
        }

        return messageList;
    }

    /**
     * Queues the correction format, the raw-recording switch and the elevation mask, and returns
     * messageList. needReset clears the queue first. rspCorrect controls only the DIFF_TYPE step,
     * so buildFullConfig sends it and buildExtendedRequest does not.
     */
    public ArrayList buildDiffModeCommands(GpsDeviceType deviceType, ConnectionConfig server, boolean needReset, boolean rspCorrect) {
        if (needReset) {
            messageList.clear();
        }

        if (rspCorrect) {
            // Each listed protocol maps to its receiver keyword. Any protocol not matched in the
            // chain below keeps RTCM3, so a new CorrectionProtocol2 value falls back to RTCM3
            // silently.
            String diffType = "RTCM3";

            if (server.protocol == CorrectionProtocol2.CMR) {
                diffType = "CMR";
            } else if (server.protocol == CorrectionProtocol2.RTCA) {
                diffType = "RTCA";
            } else if (server.protocol == CorrectionProtocol2.RTCM_RTK) {
                diffType = "RTCM2";
            } else if (server.protocol == CorrectionProtocol2.RTCM_RTD) {
                diffType = "DGPS";
            } else if (server.protocol == CorrectionProtocol2.NOVATELX) {
                diffType = "NOVATELX";
            } else if (server.protocol == CorrectionProtocol2.RTCM32) {
                diffType = "RTCM32";
            } else if (server.protocol == CorrectionProtocol2.sCMRx) {
                diffType = "sCMRx";
            } else if (server.protocol == CorrectionProtocol2.ROX) {
                diffType = "ROX";
            } else if (server.protocol == CorrectionProtocol2.CMRPlus) {
                diffType = "CMRPLUS";
            }

            CommandRequest diffEnable = new CommandRequest();
            diffEnable.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,GPS.BASE.DIFF_TYPE,%s", diffType);
            diffEnable.expectedResponse = "@GNSS," + diffEnable.commandText + ",OK";
            diffEnable.description = AppHelper.getString(R.string.command_function_set_diff_mode) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", diffType);

            messageList.add(diffEnable);
        }

        // Three paths by ordinal. Ordinal 9 sends only GPS.OBSERVE. Ordinal 10 may set a record
        // duration first and then sends GPS.OBSERVE. Every other type sends DEVICE.RTK.RECORD_RAW.
        // In each path server.useProxy selects the on value (YES or ENABLE) or the off value (NO
        // or DISABLE).
        int ordinal = deviceType.ordinal();
        if (ordinal != 9) {
            if (ordinal != 10) {
                CommandRequest showraw = new CommandRequest();

                showraw.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.RTK.RECORD_RAW,%s", server.useProxy ? "YES" : "NO");
                showraw.expectedResponse = "@GNSS," + showraw.commandText + ",OK";
                showraw.description = AppHelper.getString(R.string.command_function_set_record_raw) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", server.useProxy ? "YES" : "NO");

                messageList.add(showraw);
            } else {
                CommandRequest observe;

                // Only when recording is switched on does ordinal 10 first get RECORD.DURATION 0,
                // marked with a tag that no other request in this class carries.
                if (server.useProxy) {
                    observe = new CommandRequest();
                    // This step is formatted without Locale.ENGLISH, unlike its neighbours, and
                    // its value is the constant "0".
                    observe.commandText = StringFormat.format("SET,DEVICE.RECORD.DURATION,%s", "0");
                    observe.expectedResponse = "@GNSS," + observe.commandText + ",OK";
                    observe.tag = "*setrawdataonoff*";
                    observe.description = AppHelper.getString(R.string.command_function_set_record_raw);
                    messageList.add(observe);
                }

                observe = new CommandRequest();

                observe.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,GPS.OBSERVE,%s", server.useProxy ? "ENABLE" : "DISABLE");
                observe.expectedResponse = "@GNSS," + observe.commandText + ",OK";
                observe.description = AppHelper.getString(R.string.command_function_set_record_raw) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", server.useProxy ? "ENABLE" : "DISABLE");

                messageList.add(observe);
            }
        } else {
            CommandRequest observe = new CommandRequest();

            observe.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,GPS.OBSERVE,%s", server.useProxy ? "ENABLE" : "DISABLE");
            observe.expectedResponse = "@GNSS," + observe.commandText + ",OK";
            observe.description = AppHelper.getString(R.string.command_function_set_record_raw) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", server.useProxy ? "ENABLE" : "DISABLE");

            messageList.add(observe);
        }

        CommandRequest elemask;

        // Both branches below build the same ELE_MASK command, so every device type gets it, with
        // server.retries as the value. For retries 10 the command is "SET,GPS.ELE_MASK,10".
        int maskOrdinal = deviceType.ordinal();
        if (maskOrdinal != 9 && maskOrdinal != 10) {
            elemask = new CommandRequest();

            elemask.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,GPS.ELE_MASK,%d", server.retries);
            elemask.expectedResponse = "@GNSS," + elemask.commandText + ",OK";
            elemask.description = AppHelper.getString(R.string.command_function_set_cut_off_angle) + String.format(Locale.ENGLISH, " [%d]", server.retries);

            messageList.add(elemask);
        } else {
            elemask = new CommandRequest();

            elemask.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,GPS.ELE_MASK,%d", server.retries);
            elemask.expectedResponse = "@GNSS," + elemask.commandText + ",OK";
            elemask.description = AppHelper.getString(R.string.command_function_set_cut_off_angle) + String.format(Locale.ENGLISH, " [%d]", server.retries);

            messageList.add(elemask);
        }

        return messageList;
    }

    /**
     * Queues one enable or disable step per constellation from the flags in config and returns
     * messageList. GLONASS and BeiDou are always sent. GPS, SBAS, Galileo, NavIC and QZSS depend
     * on the device type or on ReceiverBase capability flags. needReset clears the queue first.
     * The base, rover and static builders call this with false to append.
     */
    public ArrayList<Command> buildConstellationCommands(GpsDeviceType deviceType,
                                                         ConnectionType connMethod,
                                                         AlgorithmSettings config,
                                                         boolean needReset) {
        // messageQueue is only another name for messageList, so clearing it clears the shared
        // queue.
        ArrayList<Command> messageQueue = messageList;

        if (needReset) messageQueue.clear();

        // The BrataniaS580RTK gets no GPS step at all, so its GPS setting is left as it is on the
        // receiver.
        if (!deviceType.isBrataniaS580RTK()) {
            CommandRequest gps = new CommandRequest();

            gps.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,GPS.GPS,%s", config.gps ? "ENABLE" : "DISABLE");
            gps.expectedResponse = "@GNSS," + gps.commandText + ",OK";
            gps.description = AppHelper.getString(R.string.command_function_set_used_gps) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", (config.gps ? "ENABLE" : "DISABLE"));
            messageQueue.add(gps);
        }

        CommandRequest glonass = new CommandRequest();

        glonass.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,GPS.GLONASS,%s", config.glonass ? "ENABLE" : "DISABLE");
        glonass.expectedResponse = "@GNSS," + glonass.commandText + ",OK";
        glonass.description = AppHelper.getString(R.string.command_function_set_used_glonass) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", (config.glonass ? "ENABLE" : "DISABLE"));
        messageQueue.add(glonass);

        // Ordinal 10 gets no SBAS step.
        if (deviceType.ordinal() != 10) {
            CommandRequest sbas = new CommandRequest();

            sbas.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,GPS.SBAS,%s", config.sbas ? "ENABLE" : "DISABLE");
            sbas.expectedResponse = "@GNSS," + sbas.commandText + ",OK";
            sbas.description = AppHelper.getString(R.string.command_function_set_used_sbas);
            // Only the BrataniaS500RTK marks the SBAS step as highlighted.
            sbas.successOnTimeout = deviceType == GpsDeviceType.BrataniaS500RTK;
            sbas.description = sbas.description + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", (config.sbas ? "ENABLE" : "DISABLE"));
            messageQueue.add(sbas);
        }

        CommandRequest beidou = new CommandRequest();

        beidou.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,GPS.BEIDOU,%s", config.beidou ? "ENABLE" : "DISABLE");
        beidou.expectedResponse = "@GNSS," + beidou.commandText + ",OK";
        beidou.description = AppHelper.getString(R.string.command_function_set_used_beidou) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", (config.beidou ? "ENABLE" : "DISABLE"));
        messageQueue.add(beidou);

        CommandRequest galileo;

        // Galileo is only sent when the receiver reports Galileo support. On the BrataniaS580RTK
        // that step has successOnTimeout set, as the BESTPOSA and GELBD steps do.
        if (ReceiverBase.ensureInstance().isGalileo()) {
            galileo = new CommandRequest();

            galileo.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,GPS.GALILEO,%s", config.galileo ? "ENABLE" : "DISABLE");
            galileo.expectedResponse = "@GNSS," + galileo.commandText + ",OK";
            galileo.description = AppHelper.getString(R.string.command_function_set_used_galileo) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", (config.galileo ? "ENABLE" : "DISABLE"));
            if (deviceType.isBrataniaS580RTK()) {
                galileo.successOnTimeout = true;
            }
            messageQueue.add(galileo);
        }

        if (ReceiverBase.ensureInstance().isNavicEnabled()) {
            // The galileo variable is reused for the NavIC and QZSS steps. Each is added under its
            // own capability check and holds a fresh request.
            galileo = new CommandRequest();

            galileo.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,GPS.NAVIC,%s", config.navic ? "ENABLE" : "DISABLE");
            galileo.expectedResponse = "@GNSS," + galileo.commandText + ",OK";
            galileo.description = AppHelper.getString(R.string.command_function_set_used_navicirnss) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", (config.navic ? "ENABLE" : "DISABLE"));
            messageQueue.add(galileo);
        }

        if (ReceiverBase.ensureInstance().isQzssEnabled()) {
            galileo = new CommandRequest();

            galileo.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,GPS.QZSS,%s", config.qzss ? "ENABLE" : "DISABLE");
            galileo.expectedResponse = "@GNSS," + galileo.commandText + ",OK";
            galileo.description = AppHelper.getString(R.string.command_function_set_used_qzss) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", (config.qzss ? "ENABLE" : "DISABLE"));
            messageQueue.add(galileo);
        }

        return messageQueue;
    }

    /**
     * Reads the stored NMEA output rates from NmeaConfig into a ReceiverSettings object. The field
     * names do not match the sentences they carry. initialTimeout holds GGA, readTimeout GSA,
     * writeTimeout GSV, retryDelay ZDA, pollInterval GST, mode GLL, flags RMC and baudDelay VTG.
     * idleTimeout holds GEDOP, responseTimeout GEREF, waitTimeout GESNR, sampleInterval GEVCV,
     * saveInterval GELBD and rateLimit HDT. A new NMEA rate needs a field here and a matching use
     * in buildTimedRequest.
     */
    public DeviceHandler.ReceiverSettings loadOutputFrequencies() {
        DeviceHandler.ReceiverSettings freq = new DeviceHandler.ReceiverSettings();

        NmeaConfig sp = NmeaConfig.getInstance();

        freq.initialTimeout = sp.getIntervalMicros("frq_gga");
        freq.readTimeout = sp.getIntervalMicros("frq_gsa");
        freq.writeTimeout = sp.getIntervalMicros("frq_gsv");
        freq.retryDelay = sp.getIntervalMicros("frq_zda");
        freq.pollInterval = sp.getIntervalMicros("frq_gst");
        freq.mode = sp.getIntervalMicros("frq_gll");
        freq.flags = sp.getIntervalMicros("frq_rmc");
        freq.baudDelay = sp.getIntervalMicros("frq_vtg");
        freq.idleTimeout = sp.getIntervalMicros("frq_gedop");
        freq.responseTimeout = sp.getIntervalMicros("frq_geref");
        freq.waitTimeout = sp.getIntervalMicros("frq_gesnr");
        freq.sampleInterval = sp.getIntervalMicros("frq_gevcv");
        freq.saveInterval = sp.getIntervalMicros("frq_gelbd");
        // These three fields hold rate text rather than interval numbers. label is GESNR,
        // unitLabel is GEREF and rateLabel is GELBD. They fill the LOG ...,ONTIME commands in
        // buildTimedRequest and applyConfig.
        freq.label = sp.getRateText("frq_gesnr");
        freq.unitLabel = sp.getRateText("frq_geref");
        freq.rateLabel = sp.getRateText("frq_gelbd");
        // The HDT rate is only used by buildTimedRequest on the BrataniaSC600.
        freq.rateLimit = sp.getIntervalMicros("frq_hdt");

        return freq;
    }

    @Override
    public void applyStatus(GpsDeviceType deviceType, ConnectionType connMethod, boolean needReset) {
        if (needReset) messageList.clear();

        CommandRequest gps = new CommandRequest();

        gps.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "GET,DEVICE.AVAILABLE_DATALINK");
        // The expected reply is the echoed query without a trailing ",OK", unlike the SET steps in
        // this class.
        gps.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,GET,DEVICE.AVAILABLE_DATALINK");
        // The descriptions are numbered #1 to #3 here, and applyConfig continues the series with
        // #4 for its GELBD request.
        gps.description = AppHelper.getString(R.string.command_function_set_lband_info) + " #1";

        gps = AddingResultFactory.addAndCreateResult(messageList, gps);

        gps.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "GET,DEVICE.INFO.SERIAL");
        gps.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,GET,DEVICE.INFO.SERIAL");
        gps.description = AppHelper.getString(R.string.command_function_set_lband_info) + " #2";

        gps = AddingResultFactory.addAndCreateResult(messageList, gps);

        gps.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "GET,GPS.INFO.MODEL");
        gps.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,GET,GPS.INFO.MODEL");
        gps.description = AppHelper.getString(R.string.command_function_set_lband_info) + " #3";

        messageList.add(gps);
    }

    @Override
    public ArrayList<Command> buildReplies(GpsDeviceType deviceType, ConnectionType connMethod, boolean needReset) {
        if (needReset) messageList.clear();

        CommandRequest btInfo = new CommandRequest();
        btInfo.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "GETALL");

        int ordinal = deviceType.ordinal();
        if (ordinal != 9 && ordinal != 10) {
            btInfo.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,GET,BLUETOOTH.MODEL");
        } else {
            btInfo.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,GETALL,");
        }

        btInfo.description = AppHelper.getString(R.string.command_function_set_getall_output);
        messageList.add(btInfo);

        // Only ordinal 9 also queries GPS.OBSERVE after GETALL.
        if (deviceType.ordinal() == 9) {
            CommandRequest wfInfo = new CommandRequest();
            wfInfo.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "GET,GPS.OBSERVE");

            wfInfo.expectedResponse = "@GNSS," + wfInfo.commandText + ",OK";
            wfInfo.description = AppHelper.getString(R.string.command_function_set_getall_output);

            messageList.add(wfInfo);
        }

        return messageList;
    }

    @Override
    public ArrayList<Command> buildQuery(GpsDeviceType deviceType, ConnectionType connMethod) {
        CommandRequest btInfo = new CommandRequest();

        btInfo.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "GETALL");

        int ordinal = deviceType.ordinal();
        if (ordinal != 9 && ordinal != 10) {
            btInfo.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,GET,BLUETOOTH.MODEL");
        } else {
            btInfo.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,GETALL,");
        }

        btInfo.description = AppHelper.getString(R.string.command_function_set_getall_output);
        messageList.add(btInfo);

        return messageList;
    }

    @Override
    public ArrayList<Command> buildRequest(GpsDeviceType deviceType,
                                           ConnectionType connMethod,
                                           ApnInfo apnEditor) {
        CommandRequest datalink;

        datalink = ClearingResultFactory.clearAndCreateResult(messageList);

        datalink.commandText = "SET,DEVICE.CUR_DATALINK,NETWORK";
        datalink.expectedResponse = "@GNSS,SET,DEVICE.CUR_DATALINK,NETWORK,OK";
        datalink.description = AppHelper.getString(R.string.command_function_set_cur_dataLink_network);

        CommandRequest networkMode = AddingResultFactory.addAndCreateResult(messageList, datalink);

        // NETWORK.MODE is fixed to NTRIP here, whatever protocol the caller set elsewhere.
        networkMode.commandText = "SET,NETWORK.MODE,NTRIP";
        networkMode.expectedResponse = "@GNSS,SET,NETWORK.MODE,NTRIP,OK";
        networkMode.description = AppHelper.getString(R.string.command_function_set_network_mode);
        networkMode.description = networkMode.description + " " + "[NTRIP]";

        CommandRequest networkAddr = AddingResultFactory.addAndCreateResult(messageList, networkMode);

        networkAddr.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.ADDR,%s", (String) ((CentroidAccumulator) apnEditor.second).sum);
        networkAddr.expectedResponse = "@GNSS," + networkAddr.commandText + ",OK";
        networkAddr.description = AppHelper.getString(R.string.command_function_set_cors_address) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", (String) ((CentroidAccumulator) apnEditor.second).sum);

        CommandRequest networkPort = AddingResultFactory.addAndCreateResult(messageList, networkAddr);

        networkPort.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.PORT,%d", ((CentroidAccumulator) apnEditor.second).count);
        networkPort.expectedResponse = "@GNSS," + networkPort.commandText + ",OK";
        networkPort.description = AppHelper.getString(R.string.command_function_set_cors_port) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%d]", ((CentroidAccumulator) apnEditor.second).count);

        CommandRequest mountPoint = AddingResultFactory.addAndCreateResult(messageList, networkPort);

        // User and password are joined with a pipe. For user "u1" and password "p1" the command is
        // "SET,NETWORK.MOUNTPOINTUSERPASS,u1|p1". The description shows only the user.
        mountPoint.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.MOUNTPOINTUSERPASS,%s", StringFormat.formatWithLocale(Locale.ENGLISH, "%s|%s", (String) ((DualSlot) apnEditor.third).first, (String) ((DualSlot) apnEditor.third).second));
        mountPoint.expectedResponse = "@GNSS," + mountPoint.commandText + ",OK";
        mountPoint.description = AppHelper.getString(R.string.command_function_set_cors_user) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", (String) ((DualSlot) apnEditor.third).first);

        CommandRequest mountList = AddingResultFactory.addAndCreateResult(messageList, mountPoint);

        mountList.commandText = "GET,NETWORK.MOUNTPOINTLIST";
        mountList.expectedResponse = "@GNSS,GET,NETWORK.MOUNTPOINTLIST,OK";
        // The mount point list gets resendInterval 30 and retriesLeft 90, more than the SET steps
        // before it, which use the defaults.
        mountList.resendInterval = 30;
        mountList.retriesLeft = 90;
        mountList.description = AppHelper.getString(R.string.command_function_set_start_get_mount_point);
        messageList.add(mountList);

        return messageList;
    }

    @Override
    public ArrayList<Command> buildRangeRequest(GpsDeviceType deviceType,
                                                ConnectionType connMethod,
                                                ApnInfo apnEditor,
                                                ApnInfo auth) {
        return messageList;
    }

    @Override
    public ArrayList<Command> buildNamedRequest(GpsDeviceType deviceType,
                                                ConnectionType connMethod,
                                                boolean needReset,
                                                String wifiMode) {
        if (needReset) messageList.clear();

        CommandRequest wifiScanlist;

        int ordinal = deviceType.ordinal();
        // wifiMode is only read for ordinals 9 and 10, so only those types throw
        // NullPointerException on a null wifiMode. For mode "MASTER" on ordinal 9, the queue
        // becomes CLIENT, SCANLIST, MASTER, GETALL.
        if ((ordinal == 9 || ordinal == 10) && !wifiMode.equalsIgnoreCase("CLIENT") && !wifiMode.equalsIgnoreCase("CLIENTAP")) {
            CommandRequest clientMode = new CommandRequest();

            clientMode.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.WIFI.MODE,%s", "CLIENT");
            clientMode.expectedResponse = "@GNSS," + clientMode.commandText + ",OK";
            // The mode switches use resendInterval 5 and retriesLeft 60.
            clientMode.resendInterval = 5;
            clientMode.retriesLeft = 60;
            clientMode.description = AppHelper.getString(R.string.command_function_set_wifi_mode) + StringFormat.formatWithLocale(Locale.ENGLISH, "[%s]", "CLIENT");

            messageList.add(clientMode);
        }

        wifiScanlist = new CommandRequest();

        wifiScanlist.commandText = "GET,DEVICE.WIFI.SCANLIST";
        wifiScanlist.expectedResponse = "@GNSS,GET,DEVICE.WIFI.SCANLIST";
        // The scan list expects the echoed query without ",OK", and gets resendInterval 30 with
        // retriesLeft 90.
        wifiScanlist.resendInterval = 30;
        wifiScanlist.retriesLeft = 90;
        wifiScanlist.description = AppHelper.getString(R.string.command_function_get_wifi_scanlist);
        messageList.add(wifiScanlist);

        int ordinal1 = deviceType.ordinal();
        // The same test as before the scan, so the switch back to MASTER is only queued when the
        // switch to CLIENT was.
        if ((ordinal1 == 9 || ordinal1 == 10) && !wifiMode.equalsIgnoreCase("CLIENT") && !wifiMode.equalsIgnoreCase("CLIENTAP")) {
            wifiScanlist = new CommandRequest();

            wifiScanlist.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.WIFI.MODE,%s", "MASTER");
            wifiScanlist.expectedResponse = "@GNSS," + wifiScanlist.commandText + ",OK";
            wifiScanlist.resendInterval = 5;
            wifiScanlist.retriesLeft = 60;
            wifiScanlist.description = AppHelper.getString(R.string.command_function_set_wifi_mode) + StringFormat.formatWithLocale(Locale.ENGLISH, "[%s]", "MASTER");

            messageList.add(wifiScanlist);
        }

        // GETALL is appended with needReset false, so the Wi-Fi steps above stay in the queue.
        buildReplies(deviceType, connMethod, false);

        return messageList;
    }

    @Override
    public ArrayList<Command> buildTimedRequest(GpsDeviceType deviceType,
                                                boolean needReset,
                                                ConnectionType connMethod,
                                                ConnectionConfig server,
                                                boolean lband) {
        if (needReset) messageList.clear();

        // Rates are read from NmeaConfig on every call, so changes saved between calls are picked
        // up.
        DeviceHandler.ReceiverSettings kb = loadOutputFrequencies();

        CommandRequest wifiPwd;

        int ordinal = deviceType.ordinal();
        if (ordinal != 9) {
            if (ordinal != 10) {
                wifiPwd = new CommandRequest();
                // The list is built as NAME:rate pairs joined by pipes. With every rate at 1000
                // and lband false on a non-SC600 type, the text is
                // "SET,DEVICE.LOGLIST,GGA:1000|GSA:1000|GSV:1000|ZDA:1000|GST:1000|GLL:1000|RMC:1000|VTG:1000|GEDOP:1000|GEREF:1000|GESNR:1000|GEVCV:1000".
                wifiPwd.commandText = "SET,DEVICE.LOGLIST,";
                wifiPwd.commandText = wifiPwd.commandText + "GGA:" + kb.initialTimeout;
                wifiPwd.commandText = wifiPwd.commandText + "|GSA:" + kb.readTimeout;
                wifiPwd.commandText = wifiPwd.commandText + "|GSV:" + kb.writeTimeout;
                wifiPwd.commandText = wifiPwd.commandText + "|ZDA:" + kb.retryDelay;
                wifiPwd.commandText = wifiPwd.commandText + "|GST:" + kb.pollInterval;
                wifiPwd.commandText = wifiPwd.commandText + "|GLL:" + kb.mode;
                wifiPwd.commandText = wifiPwd.commandText + "|RMC:" + kb.flags;
                wifiPwd.commandText = wifiPwd.commandText + "|VTG:" + kb.baudDelay;
                wifiPwd.commandText = wifiPwd.commandText + "|GEDOP:" + kb.idleTimeout;
                wifiPwd.commandText = wifiPwd.commandText + "|GEREF:" + kb.responseTimeout;
                wifiPwd.commandText = wifiPwd.commandText + "|GESNR:" + kb.waitTimeout;
                wifiPwd.commandText = wifiPwd.commandText + "|GEVCV:" + kb.sampleInterval;
                // The GELBD pair is only listed when the caller passes lband true.
                if (lband) {
                    wifiPwd.commandText = wifiPwd.commandText + "|GELBD:" + kb.saveInterval;
                }
                // Only the BrataniaSC600 gets the HDT pair at the end of the list.
                if (deviceType.isBrataniaSC600()) {
                    wifiPwd.commandText = wifiPwd.commandText + "|HDT:" + kb.rateLimit;
                }
                // The expected reply is built by wrapping the whole command text, so it changes
                // with every rate in the list.
                wifiPwd.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", wifiPwd.commandText);
                // The output list uses resendInterval 8 and retriesLeft 24.
                wifiPwd.resendInterval = 8;
                wifiPwd.retriesLeft = 24;
                wifiPwd.description = AppHelper.getString(R.string.command_function_set_data_output_list);
                messageList.add(wifiPwd);
            } else {
                // On ordinal 10, the password step is only queued for a Wi-Fi connection, and it
                // goes before the NMEA list.
                if (connMethod == ConnectionType.WIFI) {
                    wifiPwd = new CommandRequest();

                    wifiPwd.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.TCPLINK.VERIFYPASSWD,%s", "TCPLINK_PASSWORD");
                    wifiPwd.expectedResponse = "@GNSS," + wifiPwd.commandText + ",OK";
                    wifiPwd.description = AppHelper.getString(R.string.command_function_set_wifi_password);

                    messageList.add(wifiPwd);
                }

                // rates are stored in milliseconds, the receiver takes seconds
                String gga = formatNumber((double) kb.initialTimeout / 1000);
                String gsa = formatNumber((double) kb.readTimeout / 1000);
                String zda = formatNumber((double) kb.retryDelay / 1000);
                String gst = formatNumber((double) kb.pollInterval / 1000);
                String vtg = formatNumber((double) kb.baudDelay / 1000);
                String gsv = formatNumber((double) kb.writeTimeout / 1000);
                String geref = formatNumber((double) kb.responseTimeout / 1000);
                // GELOC, GRS, GBS, DTM, GNS and VLW have no stored rate and are always sent as
                // "0", which formatNumber returns for zero.
                String geloc = formatNumber((double) 0);
                String gesnr = formatNumber((double) kb.waitTimeout / 1000);
                String rmc = formatNumber((double) kb.flags / 1000);
                String gll = formatNumber((double) kb.mode / 1000);
                String grs = formatNumber((double) 0);
                String gbs = formatNumber((double) 0);
                String dtm = formatNumber((double) 0);
                String gns = formatNumber((double) 0);
                String vlw = formatNumber((double) 0);

                CommandRequest sf = new CommandRequest();
                sf.commandText = "SET,PORTS.OUTPUT.NMEA,";
                // The rates enter the list already formatted. A GGA value of 1000 yields "GGA:1"
                // and 200 yields "GGA:0.2".
                sf.commandText = sf.commandText + String.format("GGA:%s|GSA:%s|ZDA:%s|GST:%s|VTG:%s|GSV:%s", gga, gsa, zda, gst, vtg, gsv);
                sf.commandText = sf.commandText + String.format("|GEREF:%s|GELOC:%s|GESNR:%s|RMC:%s|GLL:%s", geref, geloc, gesnr, rmc, gll);
                sf.commandText = sf.commandText + String.format("|GRS:%s|GBS:%s|DTM:%s|GNS:%s|VLW:%s", grs, gbs, dtm, gns, vlw);
                sf.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", sf.commandText);
                sf.resendInterval = 8;
                sf.retriesLeft = 24;
                sf.description = AppHelper.getString(R.string.command_function_set_data_output_list);

                messageList.add(sf);
            }
        } else if (connMethod == ConnectionType.WIFI) {
            CommandRequest wifiPwd2 = new CommandRequest();

            wifiPwd2.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.TCPLINK.VERIFYPASSWD,%s", "TCPLINK_PASSWORD");
            wifiPwd2.expectedResponse = "@GNSS," + wifiPwd2.commandText + ",OK";
            wifiPwd2.description = AppHelper.getString(R.string.command_function_set_wifi_password);

            messageList.add(wifiPwd2);
        }

        // LOGALL is skipped only on the BrataniaS580RTK. All other types get it, ordinal 9
        // included.
        if (deviceType != GpsDeviceType.BrataniaS580RTK) {
            CommandRequest sfi = new CommandRequest();
            sfi.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "LOGALL");
            sfi.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", sfi.commandText);
            sfi.description = AppHelper.getString(R.string.command_function_set_data_output);
            messageList.add(sfi);
        }

        CommandRequest sfi2;
        // On ordinal 9, none of the LOG commands below are queued, and neither is the GELBD
        // request from applyConfig. On the BrataniaS580RTK, the GESNR, GEREF and BESTPOSA steps are
        // skipped, but applyConfig still runs.
        if (deviceType.ordinal() != 9) {
            if (deviceType != GpsDeviceType.BrataniaS580RTK) {
                CommandRequest snrInterval = new CommandRequest();

                // The GESNR ONTIME value is rate text from NmeaConfig placed as it is, so its
                // format must already suit the receiver.
                snrInterval.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "LOG,GESNR,ONTIME,%s", kb.label);
                snrInterval.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", snrInterval.commandText);
                snrInterval.description = AppHelper.getString(R.string.command_function_set_snr_output);

                messageList.add(snrInterval);
            }

            if (deviceType != GpsDeviceType.BrataniaS580RTK) {
                sfi2 = new CommandRequest();

                sfi2.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "LOG,GEREF,ONTIME,%s", kb.unitLabel);
                sfi2.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", sfi2.commandText);
                sfi2.description = AppHelper.getString(R.string.command_function_set_base_output);
                messageList.add(sfi2);
            }

            if (deviceType != GpsDeviceType.BrataniaS580RTK) {
                sfi2 = new CommandRequest();

                // The BESTPOSA step is wrapped in GPS.COMMAND. It has resendInterval 3,
                // retriesLeft -1 and successOnTimeout set, as the GELBD step in applyConfig has.
                sfi2.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,GPS.COMMAND,LOG BESTPOSA ONTIME 1");
                sfi2.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", sfi2.commandText);
                sfi2.resendInterval = 3;
                sfi2.retriesLeft = -1;
                sfi2.description = AppHelper.getString(R.string.command_function_set_bestPosa_output);
                sfi2.successOnTimeout = true;
                messageList.add(sfi2);
            }

            // With needReset false, applyConfig searches this queue for a LOG,GELBD,ONTIME request
            // before adding a new one, so calling this builder twice without clearing still leaves
            // a single GELBD step.
            applyConfig(deviceType, connMethod, false);
        }

        return messageList;
    }

    @Override
    public void applyConfig(GpsDeviceType deviceType,
                            ConnectionType connMethod,
                            boolean needReset) {
        CommandRequest lband = null;
        if (!needReset) {
            // reuse an already queued GELBD request
            for (Command cmd : messageList) {
                if (!(cmd instanceof CommandRequest)) continue;

                // Only the LOG command form matches. A "|GELBD:" pair inside a LOGLIST command
                // does not contain this text, so it is never reused.
                if (((CommandRequest) cmd).commandText.contains("LOG,GELBD,ONTIME,")) {
                    lband = (CommandRequest) cmd;
                    break;
                }
            }
        } else {
            messageList.clear();
        }

        // The new request is put in the queue before its fields are set. That works because the
        // list holds the same object that is filled below.
        if (lband == null) {
            lband = new CommandRequest();
            messageList.add(lband);
        }

        DeviceHandler.ReceiverSettings kb = loadOutputFrequencies();

        StringBuilder sb = new StringBuilder();
        sb.append("LOG,GELBD,ONTIME,");
        // rateLabel is the GELBD rate text, so stored text "1" gives "LOG,GELBD,ONTIME,1".
        sb.append(kb.rateLabel);

        lband.commandText = sb.toString();
        lband.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", lband.commandText);
        lband.resendInterval = 3;
        lband.retriesLeft = -1;
        lband.description = AppHelper.getString(R.string.command_function_set_lband_info) + " #4";
        lband.successOnTimeout = true;
    }

    @Override
    public ArrayList<Command> buildFullConfig(GpsDeviceType deviceType, ConnectionType connMethod,
                                              CoordinateSettings manualCoords,
                                              ConnectionConfig manualPort,
                                              DefaultSettings activePort,
                                              Config2 config,
                                              AlgorithmSettings algorithm) {
        messageList.clear();

        // rspCorrect is true here, so the correction format is the first step after the clear.
        buildDiffModeCommands(deviceType, manualPort, false, true);

        CommandRequest answerFull = new CommandRequest();
        answerFull.commandText = "SET,DEVICE.SYS_MODE,BASE";
        answerFull.expectedResponse = "@GNSS," + answerFull.commandText + ",OK";
        answerFull.resendInterval = 8;
        answerFull.retriesLeft = 24;
        answerFull.description = AppHelper.getString(R.string.command_function_set_base_mode);

        messageList.add(answerFull);

        String kb;

        // antenna setup is written straight to the receiver, outside the queue
        kb = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.ANT_MEASURE,%d\r\n", 4);
        DeviceManager.getInstance().sendCommand(kb);

        // The base antenna height from GpsConfigManager is scaled by 1000 and truncated. 1.8 gives
        // "SET,DEVICE.ANT_HEIGHT,1800", and 1.2345 gives 1234.
        kb = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.ANT_HEIGHT,%d\r\n", (int) (GpsConfigManager.getInstance().getAntennaBase().getMeasuredHeight() * 1000.0));

        DeviceManager.getInstance().sendCommand(kb);

        CommandRequest antInterval = new CommandRequest();

        // Only solution 1 asks for a single-point base. Any other value sends the stored
        // coordinates as a fixed position.
        if (manualCoords.solution == 1) {
            // Single Point
            antInterval.commandText = "SET,GPS.BASE.POSITION,SINGLE";
            antInterval.expectedResponse = "@GNSS," + antInterval.commandText + ",OK";
            antInterval.description = AppHelper.getString(R.string.command_function_set_base_single_mode);
            messageList.add(antInterval);
        } else {
            // Fixed
            antInterval.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,GPS.BASE.POSITION,REPEAT,%.16f|%.16f|%.4f", manualCoords.settings.getLatitude(), manualCoords.settings.getLongitude(), manualCoords.settings.getAltitude());
            antInterval.expectedResponse = "@GNSS," + antInterval.commandText + ",OK";
            antInterval.description = AppHelper.getString(R.string.command_function_set_base_repart_mode) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%.16f|%.16f|%.4f]", manualCoords.settings.getLatitude(), manualCoords.settings.getLongitude(), manualCoords.settings.getAltitude());
            messageList.add(antInterval);
        }

        // PDOP threshold, delay start, site ID, auto base and start base all share the same
        // BrataniaS580RTK exclusion.
        if (!deviceType.isBrataniaS580RTK()) {
            antInterval = new CommandRequest();

            antInterval.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,GPS.BASE.PDOP_THRESHOLD,%.2f", manualCoords.threshold);
            antInterval.expectedResponse = "@GNSS," + antInterval.commandText + ",OK";
            antInterval.description = AppHelper.getString(R.string.command_function_set_pdop_limit) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%.2f]", manualCoords.threshold);
            messageList.add(antInterval);
        }

        if (!deviceType.isBrataniaS580RTK()) {
            antInterval = new CommandRequest();

            // The delay-start value comes from manualCoords.maxAngle.
            antInterval.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,GPS.BASE.DELAY_START,%d", manualCoords.maxAngle);
            antInterval.expectedResponse = "@GNSS," + antInterval.commandText + ",OK";
            antInterval.description = AppHelper.getString(R.string.command_function_set_base_delay_start) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%d]", manualCoords.maxAngle);
            messageList.add(antInterval);
        }

        if (!deviceType.isBrataniaS580RTK()) {
            antInterval = new CommandRequest();

            antInterval.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,GPS.BASE.SITE_ID,%s", manualCoords.code);
            antInterval.expectedResponse = "@GNSS," + antInterval.commandText + ",OK";
            antInterval.description = AppHelper.getString(R.string.command_function_set_base_id) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", manualCoords.code);
            messageList.add(antInterval);
        }

        if (!deviceType.isBrataniaS580RTK()) {
            // kb is reused here for the auto-base YES or NO text. Its antenna command was already
            // sent above.
            kb = manualCoords.enabled ? "YES" : "NO";

            antInterval = new CommandRequest();

            antInterval.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,GPS.BASE.AUTO_BASE,%s", kb);
            antInterval.expectedResponse = "@GNSS," + antInterval.commandText + ",OK";
            antInterval.description = AppHelper.getString(R.string.command_function_set_base_auto_start) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", kb);
            messageList.add(antInterval);
        }

        // STARTBASE is followed by an RTK status query whose expected reply is "NAK" instead of an
        // OK echo, the same pair buildPollRequest uses after STOPBASE.
        if (!deviceType.isBrataniaS580RTK()) {
            antInterval = new CommandRequest();

            antInterval.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.STARTBASE");
            antInterval.expectedResponse = "@GNSS," + antInterval.commandText + ",OK";
            antInterval.description = AppHelper.getString(R.string.command_function_set_base_start);

            antInterval = AddingResultFactory.addAndCreateResult(messageList, antInterval);

            antInterval.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "GET,DEVICE.RTK.STATUS");
            antInterval.expectedResponse = "NAK";
            antInterval.description = AppHelper.getString(R.string.command_function_get_rtk_state);

            messageList.add(antInterval);
        }

        // isBase true is passed on, so buildSetup skips the L-band and ARTK rover steps, and its
        // network path treats the link as secondary.
        buildSetup(deviceType, connMethod, config, false, true);
        buildConstellationCommands(deviceType, connMethod, algorithm, false);

        // On an L-band receiver the base turns L-band off after the data link steps.
        if (!deviceType.isBrataniaS580RTK() && ReceiverBase.ensureInstance().isLbandActive()) {
            antInterval = new CommandRequest();

            antInterval.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,LBAND.ENABLE,%s", "NO");
            antInterval.expectedResponse = "@GNSS," + antInterval.commandText + ",OK";
            antInterval.description = AppHelper.getString(R.string.command_function_set_used_lband) + StringFormat.format(" [%s]", "NO");

            messageList.add(antInterval);
        }

        if (!deviceType.isBrataniaS580RTK()) {
            antInterval = new CommandRequest();
            // The description adds " [NO]" although the command sets a timeout of 30. The same
            // text appears in buildSetup's RTKTIMEOUT 30 steps.
            antInterval.commandText = "SET,GPS.RTKTIMEOUT,30";
            antInterval.expectedResponse = "@GNSS,SET,GPS.RTKTIMEOUT,30,OK";
            antInterval.description = AppHelper.getString(R.string.command_function_set_fxed_life) + StringFormat.format(" [%s]", "NO");

            messageList.add(antInterval);
        }

        // Static recording on the base is only configured when manualPort.useProxy is set, the
        // same flag that turned raw recording on in buildDiffModeCommands.
        if (manualPort.useProxy) {
            String fe;
            if (!deviceType.isBrataniaS580RTK()) {
                // activePort.timeoutMs picks the interval text. Above 1000 it becomes whole
                // seconds (2500 gives "2S"). 1000 exactly and anything at 10 or below give "1Hz".
                // 11 to 999 give whole Hz (200 gives "5Hz", 300 gives "3Hz", 600 gives "1Hz"). The
                // division only runs for 11 to 999, so its divisor is never zero.
                if (activePort.timeoutMs >= 1000 || activePort.timeoutMs <= 10) {
                    if (activePort.timeoutMs > 1000)
                        fe = StringFormat.formatWithLocale(Locale.ENGLISH, "%dS", activePort.timeoutMs / 1000);
                    else fe = "1Hz";
                } else {
                    fe = StringFormat.formatWithLocale(Locale.ENGLISH, "%dHz", 1000 / activePort.timeoutMs);
                }
            } else {
                // The BrataniaS580RTK gets plain seconds: 2000 gives "2" and 1500 gives "1.5".
                if (activePort.timeoutMs % 1000 == 0) {
                    fe = StringFormat.formatWithLocale(Locale.ENGLISH, "%d", activePort.timeoutMs / 1000);
                } else {
                    fe = StringFormat.formatWithLocale(Locale.ENGLISH, "%.1f", activePort.timeoutMs / 1000d);
                }
            }

            antInterval = new CommandRequest();

            antInterval.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.RECORD.INTERVAL,%s", fe);
            antInterval.expectedResponse = "@GNSS," + antInterval.commandText + ",OK";
            antInterval.description = AppHelper.getString(R.string.command_function_set_record_interval) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", fe);
            messageList.add(antInterval);

            if (!deviceType.isBrataniaS580RTK()) {
                antInterval = new CommandRequest();

                // Point name, PDOP and auto record are left out on the BrataniaS580RTK, which only
                // gets the interval.
                antInterval.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.RECORD.POINTNAME,%s", activePort.deviceCode);
                antInterval.expectedResponse = "@GNSS," + antInterval.commandText + ",OK";
                // The point-name step reuses the base ID description and shows no value.
                antInterval.description = AppHelper.getString(R.string.command_function_set_base_id);

                messageList.add(antInterval);
            }

            if (!deviceType.isBrataniaS580RTK()) {
                antInterval = new CommandRequest();

                antInterval.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.RECORD.PDOP_THRESHOLD,%.2f", activePort.threshold);
                antInterval.expectedResponse = "@GNSS," + antInterval.commandText + ",OK";
                antInterval.description = AppHelper.getString(R.string.command_function_set_pdop_limit) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%.2f]", activePort.threshold);

                messageList.add(antInterval);
            }

            if (!deviceType.isBrataniaS580RTK()) {
                antInterval = new CommandRequest();

                antInterval.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.RECORD.AUTO_REC,%s", "YES");
                antInterval.expectedResponse = "@GNSS," + antInterval.commandText + ",OK";
                antInterval.description = AppHelper.getString(R.string.command_function_set_auto_record) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", "YES");
                messageList.add(antInterval);
            }
        }

        // GETALL closes the base queue after every setting step.
        buildReplies(deviceType, connMethod, false);
        return messageList;
    }

    @Override
    public ArrayList<Command> buildSetup(GpsDeviceType deviceType,
                                                   ConnectionType connMethod,
                                                   Config2 config,
                                                   boolean needReset,
                                                   boolean isBase) {
        if (needReset) messageList.clear();

        CommandRequest artk;

        String dl;
        boolean needNetwork = false;
        boolean needRadio = false;
        boolean needAux = false;
        // selected data link, by position in DataSourceType
        switch (config.getMode().ordinal()) {
            case 1:
                dl = "NETWORK";
                needNetwork = true;
                // with the network relay on, the radio is configured as well
                needRadio = !isBase && config.ntrip.autoReconnect && ReceiverBase.ensureInstance().isRelayEnabled();
                break;
            case 2:
                dl = "UHF";
                needRadio = true;
                break;
            case 3:
                dl = "EXT";
                needAux = true;
                break;
            case 4:
            case 9:
                dl = "BLUE";
                break;
            case 5:
                dl = "DUAL";
                needNetwork = true;
                // Dual mode adds the radio when the connected model name contains "S6" or "G99",
                // and the external serial port otherwise. The network part is always added.
                if (ReceiverBase.ensureInstance().deviceInfo.model.contains("S6") || ReceiverBase.ensureInstance().deviceInfo.model.contains("G99")) {
                    needRadio = true;
                } else {
                    needAux = true;
                }
                break;
            case 8:
                dl = "SBAS";
                break;
            default:
                dl = "NO_DATALINK";
                break;
        }

        artk = new CommandRequest();
        artk.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.CUR_DATALINK,%s", dl);
        artk.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", artk.commandText);
        artk.description = AppHelper.getString(R.string.command_function_set_cur_dataLink) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", dl);

        messageList.add(artk);

        if (needNetwork) {
            // isBase goes in as the secondary flag, so a base network link turns PPP into
            // TCP_CLIENT and leaves out the relay step. needReset false keeps the CUR_DATALINK
            // step queued above.
            buildChannelRequest(deviceType, connMethod, config.ntrip, false, isBase);
        }

        if (needRadio) {
            TrackingParams serverSerial = config.rtcm;
            // The frequency table is only sent when the channel value is 8. Other channels keep
            // whatever table the radio already holds.
            if (serverSerial.retryCount == 8) {
                String freq = "";
                // Frequencies are joined with pipes at three decimals. {463.125, 464.5} gives
                // "463.125|464.500". An empty array gives an empty value after the comma.
                for (int k = 0; k < serverSerial.frequencies.length; k++) {
                    if (k != 0) freq = freq + "|";

                    freq = freq + String.format(Locale.ENGLISH, "%.3f", serverSerial.frequencies[k]);
                }

                artk = new CommandRequest();

                artk.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,RADIO.FREQUENCY,%s", freq);
                artk.expectedResponse = "@GNSS," + artk.commandText + ",OK";
                artk.description = AppHelper.getString(R.string.command_function_set_radio_frequency) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", freq);

                messageList.add(artk);
            }

            artk = new CommandRequest();

            // The protocol number in serverSerial.channel is sent as it is, and the switch below
            // only chooses the name appended to the description. An unlisted number still goes to
            // the receiver, labelled "<Unknown>".
            artk.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,RADIO.MODE,%d", serverSerial.channel);
            artk.expectedResponse = "@GNSS," + artk.commandText + ",OK";
            artk.description = AppHelper.getString(R.string.command_function_set_radio_mode);
            String trName;

            switch (serverSerial.channel) {
                case 0:
                    trName = "<SATEL>";
                    break;
                case 1:
                    trName = "<PCC-4FSK>";
                    break;
                case 2:
                    trName = "<PCC-GMSK>";
                    break;
                case 3:
                    trName = "<TrimTalk 450S(T)>";
                    break;
                case 4:
                    trName = "<SOUTH>";
                    break;
                case 5:
                    trName = "<TrimTalk 450S(P)>";
                    break;
                case 6:
                    trName = "<HiTarget 9600>";
                    break;
                case 7:
                    trName = "<HiTarget 19200>";
                    break;
                case 8:
                    trName = "<TrimMark II>";
                    break;
                case 9:
                    trName = "<TrimMark III>";
                    break;
                case 10:
                    trName = "<South 19200>";
                    break;
                case 11:
                    trName = "<TrimTalk1>";
                    break;
                case 12:
                    trName = "<PC5>";
                    break;
                default:
                    trName = "<Unknown>";
                    break;
            }

            artk.description = artk.description + trName;

            artk = AddingResultFactory.addAndCreateResult(messageList, artk);

            RateOption power = serverSerial.priority;
            // High and Medium both send RADIO.POWER,HIGH. Only the description below tells them
            // apart, showing [MEDIUM] for Medium.
            if (power != RateOption.High && power != RateOption.Medium) {
                if (power == RateOption.Low) {
                    artk.commandText = "SET,RADIO.POWER,LOW";
                } else if (power == RateOption.Hemisphere_100) {
                    artk.commandText = "SET,RADIO.POWER,100";
                } else if (power == RateOption.Hemisphere_200) {
                    artk.commandText = "SET,RADIO.POWER,200";
                } else if (power == RateOption.Hemisphere_500) {
                    artk.commandText = "SET,RADIO.POWER,500";
                } else if (power == RateOption.Hemisphere_1000) {
                    artk.commandText = "SET,RADIO.POWER,1000";
                }
            } else {
                artk.commandText = "SET,RADIO.POWER,HIGH";
            }

            artk.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", artk.commandText);
            artk.description = AppHelper.getString(R.string.command_function_set_radio_power);

            // Any priority not listed, Medium included, is described as [MEDIUM].
            String st;
            if (serverSerial.priority == RateOption.High) st = "[HIGH]";
            else if (serverSerial.priority == RateOption.Low) st = "[LOW]";
            else if (serverSerial.priority == RateOption.Hemisphere_100) st = "[100]";
            else if (serverSerial.priority == RateOption.Hemisphere_200) st = "[200]";
            else if (serverSerial.priority == RateOption.Hemisphere_500) st = "[500]";
            else if (serverSerial.priority == RateOption.Hemisphere_1000) st = "[1000]";
            else st = "[MEDIUM]";

            artk.description = artk.description + " " + st;

            artk = AddingResultFactory.addAndCreateResult(messageList, artk);

            // The radio channel is taken from retryCount, the same field that decided the
            // frequency table above.
            artk.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,RADIO.CHANNEL,%d", serverSerial.retryCount);
            artk.expectedResponse = "@GNSS," + artk.commandText + ",OK";
            artk.description = AppHelper.getString(R.string.command_function_set_radio_channel) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%d]", serverSerial.retryCount);

            messageList.add(artk);
        }

        if (needAux) {
            SerialConfig serverSerial = config.serial;

            // The external baud rate is not sent on the BrataniaS580RTK, so its serial link is
            // left as configured on the receiver.
            if (!deviceType.isBrataniaS580RTK()) {
                artk = new CommandRequest();

                artk.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,EXTERNAL.BAUD,%d", serverSerial.baudRate);
                artk.expectedResponse = "@GNSS," + artk.commandText + ",OK";
                artk.description = AppHelper.getString(R.string.command_function_set_ext_band) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%d]", serverSerial.baudRate);

                messageList.add(artk);
            }
        }

        // For base and rover alike, an L-band receiver gets the $JNP,7 command wrapped in
        // GPS.COMMAND, with resendInterval 9 and retriesLeft 27.
        if (ReceiverBase.ensureInstance().isLbandActive()) {
            artk = new CommandRequest();

            artk.commandText = String.format(Locale.ENGLISH, "SET,GPS.COMMAND,\"$JNP,%d\"", 7);
            artk.expectedResponse = "@GNSS," + artk.commandText + ",OK";
            artk.resendInterval = 9;
            artk.retriesLeft = 27;
            artk.description = AppHelper.getString(R.string.command_function_set_fxed_life);

            messageList.add(artk);
        }

        // The static L-band satellite count shown by SatelliteDataFragment is reset on every call,
        // whatever data link is chosen.
        SatelliteDataFragment.lbandSatelliteCount = 0;

        boolean fixedLifeReset = false;

        // The L-band and ARTK steps below only run for a rover, never when called from
        // buildFullConfig.
        if (!isBase) {
            if (ReceiverBase.ensureInstance().isLbandActive()) {
                // L-band beam frequency of the configured zone, -1 lets the receiver choose
                int beam0 = -1;
                int atlasLbandZone = SystemConfig.getInstance().getAtlasLbandZone();

                // Zones 0, 1 and 2 each select a fixed frequency. Any other zone leaves beam0 at
                // -1.
                if (atlasLbandZone != 0) {
                    if (atlasLbandZone != 1) {
                        if (atlasLbandZone == 2) {
                            beam0 = 1545915;
                        }
                    } else {
                        beam0 = 1545855;
                    }
                } else {
                    beam0 = 1545905;
                }

                artk = new CommandRequest();
                // With no zone frequency, the receiver is told AUTO. Both forms send 600 as the
                // second field.
                if (beam0 > 0) {
                    artk.commandText = String.format(Locale.ENGLISH, "SET,GPS.COMMAND,\"$JFREQ,%d,%d\"", beam0, 600);
                } else {
                    artk.commandText = String.format(Locale.ENGLISH, "SET,GPS.COMMAND,\"$JFREQ,AUTO,%d\"", 600);
                }

                artk.expectedResponse = "@GNSS," + artk.commandText + ",OK";
                artk.description = AppHelper.getString(R.string.command_function_set_fxed_life);

                // $JSAVE follows the frequency command and has resendInterval 9 and retriesLeft
                // 27.
                artk = AddingResultFactory.addAndCreateResult(messageList, artk);
                artk.commandText = "SET,GPS.COMMAND,\"$JSAVE\"";
                artk.expectedResponse = "@GNSS," + artk.commandText + ",OK";
                artk.resendInterval = 9;
                artk.retriesLeft = 27;
                artk.description = AppHelper.getString(R.string.command_function_set_fxed_life);

                messageList.add(artk);

                // The L-band data source turns L-band on with the extra ARTK and Atlas steps. Any
                // other source sends LBAND.ENABLE,NO. Both paths require the receiver to report
                // L-band active.
                if (config.getMode() == DataSourceType.LBand_6) {
                    addLbandEnableCommands(true);

                    artk = new CommandRequest();
                    artk.commandText = "SET,GPS.RTKTIMEOUT,30";
                    artk.expectedResponse = "@GNSS,SET,GPS.RTKTIMEOUT,30,OK";
                    artk.description = AppHelper.getString(R.string.command_function_set_fxed_life) + StringFormat.format(" [%s]", "NO");

                    messageList.add(artk);

                    // Once L-band is the correction source, fixedLifeReset skips the ARTK block
                    // below, so the RTK timeout stays at the 30 queued above.
                    fixedLifeReset = true;
                } else {
                    addLbandEnableCommands(false);
                }
            }

            if (!fixedLifeReset) {
                // A receiver with ARTK available gets ARTK on or off from config.logEnabled, an
                // age limit and a timeout. Others get only the timeout of 30, and ordinals 9 and
                // 10 get nothing.
                if (ReceiverBase.ensureInstance().isArtkOk()) {
                    artk = new CommandRequest();
                    String ena = config.logEnabled ? "ENABLE" : "DISABLE";

                    artk.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,GPS.ARTK,%s", ena);
                    artk.expectedResponse = "@GNSS," + artk.commandText + ",OK";
                    artk.description = AppHelper.getString(R.string.command_function_set_fxed_life) + StringFormat.format(" [%s]", ena);

                    messageList.add(artk);

                    int timeout = ArtkConfig.getInstance().getTimeout();

                    artk = new CommandRequest();

                    // The age sent is one less than the stored timeout, so 30 gives "$JAGE,29".
                    // The command text ends with a comma after the quoted part.
                    artk.commandText = StringFormat.format("SET,GPS.COMMAND,\"$JAGE,%d\",", timeout - 1);
                    artk.expectedResponse = "@GNSS," + artk.commandText + ",OK";
                    artk.description = AppHelper.getString(R.string.command_function_set_fxed_life);

                    messageList.add(artk);

                    // With ARTK on, the RTK timeout goes to 3000, otherwise to 30. Both steps use
                    // resendInterval 9 and retriesLeft 27.
                    if (config.logEnabled) {
                        artk = new CommandRequest();

                        artk.commandText = "SET,GPS.RTKTIMEOUT,3000";
                        artk.expectedResponse = "@GNSS,SET,GPS.RTKTIMEOUT,3000,OK";
                        artk.resendInterval = 9;
                        artk.retriesLeft = 27;
                        artk.description = AppHelper.getString(R.string.command_function_set_fxed_life) + StringFormat.format(" [%s]", "YES");

                        messageList.add(artk);
                    } else {
                        artk = new CommandRequest();
                        artk.commandText = "SET,GPS.RTKTIMEOUT,30";
                        artk.expectedResponse = "@GNSS,SET,GPS.RTKTIMEOUT,30,OK";
                        artk.resendInterval = 9;
                        artk.retriesLeft = 27;
                        artk.description = AppHelper.getString(R.string.command_function_set_fxed_life) + StringFormat.format(" [%s]", "NO");

                        messageList.add(artk);
                    }
                } else {
                    int deviceOrdinal = deviceType.ordinal();
                    if (deviceOrdinal != 9 && deviceOrdinal != 10) {
                        artk = new CommandRequest();
                        artk.commandText = "SET,GPS.RTKTIMEOUT,30";
                        artk.expectedResponse = "@GNSS,SET,GPS.RTKTIMEOUT,30,OK";
                        artk.resendInterval = 9;
                        artk.retriesLeft = 27;
                        artk.description = AppHelper.getString(R.string.command_function_set_fxed_life) + StringFormat.format(" [%s]", "NO");

                        messageList.add(artk);
                    }
                }
            }
        }

        // The GSM band step takes YES or NO from config.ntrip.sendNmea and is only sent when the
        // receiver reports that feature.
        if (ReceiverBase.ensureInstance().isGsmBandEnabled()) {
            artk = new CommandRequest();
            String ena = config.ntrip.sendNmea ? "YES" : "NO";

            artk.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.GSMBAND,%s", ena);
            artk.expectedResponse = "@GNSS," + artk.commandText + ",OK";
            artk.description = AppHelper.getString(R.string.command_function_set_force_2g) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", ena);

            messageList.add(artk);
        }

        // GETALL is only appended when this is a standalone call. The base and rover builders pass
        // false and add it themselves.
        if (needReset) buildReplies(deviceType, connMethod, false);
        return messageList;
    }

    @Override
    public ArrayList<Command> buildReset(GpsDeviceType deviceType,
                                                  ConnectionType connMethod,
                                                  boolean needReset) {
        CommandRequest gsmSms;

        if (needReset) {
            gsmSms = ClearingResultFactory.clearAndCreateResult(messageList);

            gsmSms.commandText = "SET,DEVICE.CUR_DATALINK,BLUE";
            gsmSms.expectedResponse = "@GNSS,SET,DEVICE.CUR_DATALINK,BLUE,OK";
            gsmSms.description = AppHelper.getString(R.string.command_function_set_cur_dataLink_blue);

            messageList.add(gsmSms);
        }

        return messageList;
    }

    /**
     * Queues a network link. Ordinals 9 and 10 skip disconnect, mode, CUR_NETWORK, auto-connect,
     * relay and reconnect. They get only Wi-Fi or APN, address, port, mount point and GGA upload.
     * When secondary is true, PPP becomes TCP_CLIENT and the relay step is left out.
     * clientInfo.second must be a CentroidAccumulator and clientInfo.third a DualSlot.
     */
    @Override
    public ArrayList<Command> buildChannelRequest(GpsDeviceType deviceType,
                                               ConnectionType connMethod,
                                               ConnectionSettings server,
                                               boolean needReset,
                                               boolean secondary) {
        CommandRequest datalink;

        // The CUR_DATALINK,NETWORK step is only queued for a standalone call. buildSetup has
        // already sent CUR_DATALINK for its own call.
        if (needReset) {
            datalink = ClearingResultFactory.clearAndCreateResult(messageList);

            datalink.commandText = "SET,DEVICE.CUR_DATALINK,NETWORK";
            datalink.expectedResponse = "@GNSS,SET,DEVICE.CUR_DATALINK,NETWORK,OK";
            datalink.description = AppHelper.getString(R.string.command_function_set_cur_dataLink_network);

            messageList.add(datalink);
        }

        int ordinal = deviceType.ordinal();
        if (ordinal != 9 && ordinal != 10) {
            datalink = new CommandRequest();

            datalink.commandText = "SET,NETWORK.DISCONNECT";
            datalink.expectedResponse = "@GNSS,SET,NETWORK.DISCONNECT,OK";
            datalink.description = AppHelper.getString(R.string.command_function_set_disconnect_network);

            messageList.add(datalink);
        }

        int ordinal2 = deviceType.ordinal();
        if (ordinal2 != 9 && ordinal2 != 10) {
            datalink = new CommandRequest();
            String mode = "NTRIP";

            // NTRIP_3 and any protocol not listed below keep NTRIP. PPP_2 becomes TCP_CLIENT on a
            // secondary link and PPP otherwise.
            if (server.type != CorrectionProtocol.NTRIP_3) {
                if (server.type == CorrectionProtocol.PPP_2) {
                    if (secondary) {
                        mode = "TCP_CLIENT";
                    } else {
                        mode = "PPP";
                    }
                } else if (server.type == CorrectionProtocol.GSM_1) {
                    mode = "CSD";
                } else if (server.type == CorrectionProtocol.Custom_4) {
                    mode = "CUSTOM";
                } else if (server.type == CorrectionProtocol.ZHD_5) {
                    mode = "CUSTOM2";
                } else if (server.type == CorrectionProtocol.Huace_6) {
                    mode = "CUSTOM3";
                } else if (server.type == CorrectionProtocol.TCPServer_7) {
                    mode = "TCP_SERVER";
                }
            }

            datalink.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.MODE,%s", mode);
            datalink.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", datalink.commandText);
            datalink.description = AppHelper.getString(R.string.command_function_set_network_mode) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", mode);

            messageList.add(datalink);

            // The CUR_NETWORK step is gated on server.port being non-empty but carries server.host
            // as its value, for example "SET,DEVICE.CUR_NETWORK,WIFI".
            if (server.port.length() > 0) {
                CommandRequest cabk = new CommandRequest();

                cabk.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.CUR_NETWORK,%s", server.host);
                cabk.expectedResponse = "@GNSS," + cabk.commandText + ",OK";
                cabk.description = AppHelper.getString(R.string.string_setting_network_mode) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", server.host);

                messageList.add(cabk);
            }
        }

        // A host of "WIFI" configures Wi-Fi through buildTripleRequest, and any other host
        // configures the APN through buildApnCommands. Both calls append to the current queue.
        if (server.host.equals("WIFI")) {
            if (!server.masterConfig.user.equals("CLIENT") && !server.masterConfig.user.equals("CLIENTAP")) {
                // Any Wi-Fi mode other than CLIENT or CLIENTAP is overwritten with CLIENT on the
                // caller's settings object, so the change outlives this call and
                // buildTripleRequest always queues SSID and password.
                server.masterConfig.user = "CLIENT";
            }

            PeerConfig wifi = server.masterConfig;
            buildTripleRequest(deviceType, connMethod, false, wifi.host, wifi.port, wifi.user);
        } else {
            buildApnCommands(server.userInfo, false);
        }

        // A TCP server link has no caster address to set, so only its port is sent.
        if (server.type != CorrectionProtocol.TCPServer_7) {
            datalink = new CommandRequest();

            datalink.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.ADDR,%s", (String) ((CentroidAccumulator) server.clientInfo.second).sum);
            datalink.expectedResponse = "@GNSS," + datalink.commandText + ",OK";
            datalink.description = AppHelper.getString(R.string.command_function_set_cors_address) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", (String) ((CentroidAccumulator) server.clientInfo.second).sum);

            messageList.add(datalink);
        }

        datalink = new CommandRequest();
        // The port comes from clientInfo.second's count and is sent for every protocol.
        datalink.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.PORT,%d", ((CentroidAccumulator) server.clientInfo.second).count);
        datalink.expectedResponse = "@GNSS," + datalink.commandText + ",OK";
        datalink.description = AppHelper.getString(R.string.command_function_set_cors_port) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%d]", ((CentroidAccumulator) server.clientInfo.second).count);

        messageList.add(datalink);

        // NTRIP_3 and Custom_4 get a mount point plus "user|password". ZHD_5 gets a group as mount
        // point plus the user alone. Huace_6 gets only a mount point. All other protocols get
        // neither.
        if (server.type != CorrectionProtocol.NTRIP_3 && server.type != CorrectionProtocol.Custom_4) {
            if (server.type == CorrectionProtocol.ZHD_5) {
                datalink = new CommandRequest();
                datalink.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.MOUNTPOINT,%s", (String) server.clientInfo.first);
                datalink.expectedResponse = "@GNSS," + datalink.commandText + ",OK";
                datalink.description = AppHelper.getString(R.string.command_function_set_cors_group) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", (String) server.clientInfo.first);
                datalink = AddingResultFactory.addAndCreateResult(messageList, datalink);

                // For ZHD_5 only the first value of the DualSlot is sent, with no pipe or
                // password.
                datalink.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.MOUNTPOINTUSERPASS,%s", StringFormat.formatWithLocale(Locale.ENGLISH, "%s", (String) ((DualSlot) server.clientInfo.third).first));
                datalink.expectedResponse = "@GNSS," + datalink.commandText + ",OK";
                datalink.description = AppHelper.getString(R.string.command_function_set_cors_group_small) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", (String) ((DualSlot) server.clientInfo.third).first);

                messageList.add(datalink);
            } else if (server.type == CorrectionProtocol.Huace_6) {
                datalink = new CommandRequest();
                datalink.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.MOUNTPOINT,%s", (String) server.clientInfo.first);
                datalink.expectedResponse = "@GNSS," + datalink.commandText + ",OK";
                datalink.description = AppHelper.getString(R.string.command_function_set_cors_mountpoint) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", (String) server.clientInfo.first);
                messageList.add(datalink);
            }
        } else {
            datalink = new CommandRequest();
            datalink.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.MOUNTPOINT,%s", (String) server.clientInfo.first);
            datalink.expectedResponse = "@GNSS," + datalink.commandText + ",OK";
            datalink.description = AppHelper.getString(R.string.command_function_set_cors_mountpoint) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", (String) server.clientInfo.first);
            datalink = AddingResultFactory.addAndCreateResult(messageList, datalink);

            datalink.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.MOUNTPOINTUSERPASS,%s", StringFormat.formatWithLocale(Locale.ENGLISH, "%s|%s", (String) ((DualSlot) server.clientInfo.third).first, (String) ((DualSlot) server.clientInfo.third).second));
            datalink.expectedResponse = "@GNSS," + datalink.commandText + ",OK";
            datalink.description = AppHelper.getString(R.string.command_function_set_cors_user) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", (String) ((DualSlot) server.clientInfo.third).first);

            messageList.add(datalink);
        }

        datalink = new CommandRequest();

        // The GGA upload interval comes from server.retryCount, so 5 gives
        // "SET,NETWORK.UPLOADGGA,5".
        datalink.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.UPLOADGGA,%d", server.retryCount);
        datalink.expectedResponse = "@GNSS," + datalink.commandText + ",OK";
        datalink.description = AppHelper.getString(R.string.command_function_set_upload_gga_interval) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%d]", server.retryCount);

        messageList.add(datalink);

        int ordinal3 = deviceType.ordinal();
        if (ordinal3 != 9 && ordinal3 != 10) {
            // Auto-connect is taken from server.useTls, and the relay from server.autoReconnect.
            String ena = server.useTls ? "YES" : "NO";
            datalink = new CommandRequest();

            datalink.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.AUTO_CONNECT,%s", ena);
            datalink.expectedResponse = "@GNSS," + datalink.commandText + ",OK";
            datalink.description = AppHelper.getString(R.string.command_function_set_auto_connect) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", ena);

            messageList.add(datalink);

            if (!secondary && ReceiverBase.ensureInstance().isRelayEnabled()) {
                ena = server.autoReconnect ? "ENABLE" : "DISABLE";
                datalink = new CommandRequest();

                datalink.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.RELAY,%s", ena);
                datalink.expectedResponse = "@GNSS," + datalink.commandText + ",OK";
                datalink.description = AppHelper.getString(R.string.Set_NetWork_Relay) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", ena);

                messageList.add(datalink);
            }

            datalink = new CommandRequest();

            datalink.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.RECONNECT");
            datalink.expectedResponse = "@GNSS," + datalink.commandText + ",OK";
            // A standalone call waits longer for the reconnect (resend 30, retries 60) than a
            // chained one (5 and 9).
            if (needReset) {
                datalink.resendInterval = 30;
                datalink.retriesLeft = 60;
            } else {
                datalink.resendInterval = 5;
                datalink.retriesLeft = 9;
            }

            datalink.description = AppHelper.getString(R.string.command_function_set_reconnect_network);

            messageList.add(datalink);
        }

        return messageList;
    }

    @Override
    public ArrayList<Command> buildModeRequest(GpsDeviceType deviceType,
                                                ConnectionType connMethod,
                                                TrackingParams radioParams,
                                                boolean needReset) {
        CommandRequest uhf;

        if (needReset) {
            uhf = ClearingResultFactory.clearAndCreateResult(messageList);

            uhf.commandText = "SET,DEVICE.CUR_DATALINK,UHF";
            uhf.expectedResponse = "@GNSS,SET,DEVICE.CUR_DATALINK,UHF,OK";
            uhf.description = AppHelper.getString(R.string.command_function_set_cur_dataLink_uhf);

            messageList.add(uhf);
        }

        uhf = new CommandRequest();
        // All eight entries are read without a length check, so frequencies needs at least eight
        // values or the array access throws. Each is written with three decimals.
        uhf.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,RADIO.FREQUENCY,%.3f|%.3f|%.3f|%.3f|%.3f|%.3f|%.3f|%.3f", radioParams.frequencies[0], radioParams.frequencies[1], radioParams.frequencies[2], radioParams.frequencies[3], radioParams.frequencies[4], radioParams.frequencies[5], radioParams.frequencies[6], radioParams.frequencies[7]);
        uhf.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", uhf.commandText);

        uhf.description = AppHelper.getString(R.string.command_function_set_radio_frequency) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%.3f|%.3f|%.3f|%.3f|%.3f|%.3f|%.3f|%.3f]", radioParams.frequencies[0], radioParams.frequencies[1], radioParams.frequencies[2], radioParams.frequencies[3], radioParams.frequencies[4], radioParams.frequencies[5], radioParams.frequencies[6], radioParams.frequencies[7]);

        uhf = AddingResultFactory.addAndCreateResult(messageList, uhf);

        // As in buildSetup, the protocol number is sent as it is and the switch below only labels
        // the description.
        uhf.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,RADIO.MODE,%d", radioParams.channel);
        uhf.expectedResponse = "@GNSS," + uhf.commandText + ",OK";
        uhf.description = AppHelper.getString(R.string.command_function_set_radio_mode);

        String trName;

        switch (radioParams.channel) {
            case 0:
                trName = "<SATEL>";
                break;
            case 1:
                trName = "<PCC-4FSK>";
                break;
            case 2:
                trName = "<PCC-GMSK>";
                break;
            case 3:
                trName = "<TrimTalk 450S(T)>";
                break;
            case 4:
                trName = "<SOUTH>";
                break;
            case 5:
                trName = "<TrimTalk 450S(P)>";
                break;
            case 6:
                trName = "<HiTarget 9600>";
                break;
            case 7:
                trName = "<HiTarget 19200>";
                break;
            case 8:
                trName = "<TrimMark II>";
                break;
            case 9:
                trName = "<TrimMark III>";
                break;
            case 10:
                trName = "<South 19200>";
                break;
            case 11:
                trName = "<TrimTalk1>";
                break;
            case 12:
                trName = "<PC5>";
                break;
            default:
                trName = "<Unknow>";
                break;
        }

        uhf.description = uhf.description + trName;

        messageList.add(uhf);

        // GETALL is appended after the radio mode step.
        buildReplies(deviceType, connMethod, false);

        return messageList;
    }

    @Override
    public ArrayList<Command> buildTextRequest(GpsDeviceType deviceType, ConnectionType connMethod, String label) {
        CommandRequest request = ClearingResultFactory.clearAndCreateResult(messageList);

        request.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.REGI,%s", label);
        request.expectedResponse = "@GNSS," + request.commandText + ",OK";
        request.description = AppHelper.getString(R.string.title_instrument_register);

        messageList.add(request);

        return messageList;
    }

    @Override
    public ArrayList<Command> buildOptionRequest(GpsDeviceType deviceType, ConnectionType connMethod, boolean needReset, ConnectionSettings2 options) {
        return messageList;
    }

    @Override
    public ArrayList<Command> buildExtendedRequest(GpsDeviceType deviceType, boolean needReset, ConnectionType connMethod, ConnectionConfig server, Config2 extended, AlgorithmSettings algorithm) {
        if (needReset) messageList.clear();

        // The rover height comes from AntennaConfig, not the GpsConfigManager base height used in
        // buildFullConfig. Ordinal 9 gets no direct antenna commands.
        if (deviceType.ordinal() != 9) {
            // antenna setup is written straight to the receiver, outside the queue
            String antMeasure = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.ANT_MEASURE,%d\r\n", 4);
            DeviceManager.getInstance().sendCommand(antMeasure);
            String antHeight = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.ANT_HEIGHT,%d\r\n", (int) (AntennaConfig.getInstance().getAntennaHeight() * 1000.0));
            DeviceManager.getInstance().sendCommand(antHeight);
        }

        // Recording settings are only queued when server.useProxy is set. Cut angle, PDOP and
        // point name are skipped on ordinals 9 and 10, while the interval is sent for every type.
        if (server.useProxy) {
            int ordinal = deviceType.ordinal();
            if (ordinal != 9 && ordinal != 10) {
                CommandRequest cutAngle = new CommandRequest();

                cutAngle.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.RECORD.CUTANGLE,%d", 0);
                cutAngle.expectedResponse = "@GNSS," + cutAngle.commandText + ",OK";
                cutAngle.description = AppHelper.getString(R.string.command_function_set_cut_off_angle) + String.format(Locale.ENGLISH, " [%d]", 0);

                CommandRequest pdop = AddingResultFactory.addAndCreateResult(messageList, cutAngle);

                // The rover recording uses a cut angle of 0 and a fixed PDOP limit of 36.00,
                // instead of stored values.
                pdop.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.RECORD.PDOP_THRESHOLD,%.2f", 36.0);
                pdop.expectedResponse = "@GNSS," + pdop.commandText + ",OK";
                pdop.description = AppHelper.getString(R.string.command_function_set_pdop_limit) + String.format(Locale.ENGLISH, " [%.2f]", 36.0);

                CommandRequest pointName = AddingResultFactory.addAndCreateResult(messageList, pdop);

                // The point name is taken from server.apiKey.
                pointName.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.RECORD.POINTNAME,%s", server.apiKey);
                pointName.expectedResponse = "@GNSS," + pointName.commandText + ",OK";
                pointName.description = AppHelper.getString(R.string.command_function_set_point_name) + String.format(Locale.ENGLISH, " [%s]", server.apiKey);

                messageList.add(pointName);
            }

            String fe;
            if (!deviceType.isBrataniaS580RTK()) {
                // This uses the same interval rule as buildFullConfig, here from
                // server.intervalMs. 11 to 999 ms becomes whole Hz (250 gives "4Hz"), over
                // 1000 becomes whole seconds (1500 gives "1S"), and 1000 or 10 and below give
                // "1Hz". The S580 RTK gets seconds, with one decimal only when the value is not a
                // whole second.
                if (server.intervalMs < 1000 && server.intervalMs > 10) {
                    fe = StringFormat.formatWithLocale(Locale.ENGLISH, "%dHz", 1000 / server.intervalMs);
                } else if (server.intervalMs > 1000) {
                    fe = StringFormat.formatWithLocale(Locale.ENGLISH, "%dS", server.intervalMs / 1000);
                } else {
                    fe = "1Hz";
                }
            } else {
                if (server.intervalMs % 1000 == 0) {
                    fe = StringFormat.formatWithLocale(Locale.ENGLISH, "%d", server.intervalMs / 1000);
                } else {
                    fe = StringFormat.formatWithLocale(Locale.ENGLISH, "%.1f", server.intervalMs / 1000d);
                }
            }

            CommandRequest interval = new CommandRequest();

            interval.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.RECORD.INTERVAL,%s", fe);
            interval.expectedResponse = "@GNSS," + interval.commandText + ",OK";
            interval.description = AppHelper.getString(R.string.command_function_set_record_interval) + String.format(Locale.ENGLISH, " [%s]", fe);

            messageList.add(interval);
        }

        // ROVER mode is queued after the recording steps and before the chained builders, so it
        // precedes raw recording, data link and constellation steps.
        CommandRequest rover = new CommandRequest();
        rover.commandText = "SET,DEVICE.SYS_MODE,ROVER";
        rover.expectedResponse = "@GNSS,SET,DEVICE.SYS_MODE,ROVER,OK";
        rover.description = AppHelper.getString(R.string.command_function_set_rover_mode);

        messageList.add(rover);

        // rspCorrect false leaves out the DIFF_TYPE step on the rover. Raw recording and elevation
        // mask are still sent.
        buildDiffModeCommands(deviceType, server, false, false);
        // isBase false lets buildSetup add the rover L-band and ARTK steps and treat the network
        // link as primary.
        buildSetup(deviceType, connMethod, extended, false, false);
        buildConstellationCommands(deviceType, connMethod, algorithm, false);
        buildReplies(deviceType, connMethod, false);

        return messageList;
    }

    @Override
    public ArrayList<Command> buildLabelRequest(GpsDeviceType deviceType, ConnectionType connMethod, String parameters, boolean needReset) {
        if (needReset) messageList.clear();

        CommandRequest sensor = new CommandRequest();

        sensor.commandText = "SET,SENSOR.DISABLE";
        sensor.expectedResponse = "@GNSS,SET,SENSOR.DISABLE,OK";
        sensor.resendInterval = 10;
        sensor.retriesLeft = 30;
        sensor.description = AppHelper.getString(R.string.prompt_function_sensor_disable);

        sensor = AddingResultFactory.addAndCreateResult(messageList, sensor);

        sensor.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,SENSOR.PARAMETER,%s", parameters);
        sensor.expectedResponse = "@GNSS," + sensor.commandText + ",OK";
        sensor.resendInterval = 10;
        sensor.retriesLeft = 30;
        sensor.description = AppHelper.getString(R.string.prompt_function_sensor_setting);

        sensor = AddingResultFactory.addAndCreateResult(messageList, sensor);

        sensor.commandText = "SET,SENSOR.ENABLE";
        sensor.expectedResponse = "@GNSS,SET,SENSOR.ENABLE,OK";
        sensor.resendInterval = 5;
        sensor.retriesLeft = 15;
        sensor.description = AppHelper.getString(R.string.prompt_function_sensor_enable);

        messageList.add(sensor);

        return messageList;
    }

    @Override
    public ArrayList<Command> buildPortRequest(GpsDeviceType deviceType, ConnectionType connMethod, DefaultSettings staticSettings, AlgorithmSettings algorithm) {
        CommandRequest request = ClearingResultFactory.clearAndCreateResult(messageList);

        request.commandText = "SET,DEVICE.SYS_MODE,STATIC";
        request.expectedResponse = "@GNSS,SET,DEVICE.SYS_MODE,STATIC,OK";
        request.description = AppHelper.getString(R.string.command_function_set_static_mode_output);

        request = AddingResultFactory.addAndCreateResult(messageList, request);

        // The cut angle is taken from staticSettings.updateRate.
        request.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.RECORD.CUTANGLE,%d", staticSettings.updateRate);
        request.expectedResponse = "@GNSS," + request.commandText + ",OK";
        request.description = AppHelper.getString(R.string.command_function_set_cut_off_angle) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%d]", staticSettings.updateRate);

        request = AddingResultFactory.addAndCreateResult(messageList, request);

        request.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.RECORD.PDOP_THRESHOLD,%.2f", staticSettings.threshold);
        request.expectedResponse = "@GNSS," + request.commandText + ",OK";
        request.description = AppHelper.getString(R.string.command_function_set_pdop_limit) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%.2f]", staticSettings.threshold);

        request = AddingResultFactory.addAndCreateResult(messageList, request);

        request.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.RECORD.POINTNAME,%s", staticSettings.deviceCode);
        request.expectedResponse = "@GNSS," + request.commandText + ",OK";
        request.description = AppHelper.getString(R.string.command_function_set_point_name) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", staticSettings.deviceCode);

        request = AddingResultFactory.addAndCreateResult(messageList, request);

        request.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.ANT_MEASURE,%d", 4);
        request.expectedResponse = "@GNSS," + request.commandText + ",OK";
        request.description = AppHelper.getString(R.string.command_function_set_ant_height);

        messageList.add(request);

        // Antenna height in metres comes from the error model and goes out in truncated
        // millimetres. 1.5 gives "SET,DEVICE.ANT_HEIGHT,1500" with description "[1.500m@ARP]".
        double height = staticSettings.errorModel.computeError();
        int heightMm = (int) (1000.0 * height);

        request = new CommandRequest();

        request.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.ANT_HEIGHT,%d", heightMm);
        request.expectedResponse = "@GNSS," + request.commandText + ",OK";
        request.description = AppHelper.getString(R.string.command_function_set_ant_height) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%.3fm@ARP]", height);

        request = AddingResultFactory.addAndCreateResult(messageList, request);

        // The method and height are sent again together, for example
        // "SET,DEVICE.ANT_MEASURE,4|1500".
        request.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.ANT_MEASURE,4|%d", heightMm);
        request.expectedResponse = "@GNSS," + request.commandText + ",OK";
        request.description = AppHelper.getString(R.string.command_function_set_ant_measure) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%.3fm@ARP]", height);

        messageList.add(request);

        String fe;
        // Same rule as the non-S580 rover. 11 to 999 become whole Hz (250 gives "4Hz"), above 1000
        // becomes whole seconds (5000 gives "5S"), and 1000 or 10 and below give "1Hz". There is
        // no S580 branch here.
        if (staticSettings.timeoutMs < 1000 && staticSettings.timeoutMs > 10) {
            fe = StringFormat.formatWithLocale(Locale.ENGLISH, "%dHz", 1000 / staticSettings.timeoutMs);
        } else if (staticSettings.timeoutMs > 1000) {
            fe = StringFormat.formatWithLocale(Locale.ENGLISH, "%dS", staticSettings.timeoutMs / 1000);
        } else {
            fe = "1Hz";
        }

        request = new CommandRequest();

        request.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.RECORD.INTERVAL,%s", fe);
        request.expectedResponse = "@GNSS," + request.commandText + ",OK";
        request.description = AppHelper.getString(R.string.command_function_set_record_interval) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", fe);

        request = AddingResultFactory.addAndCreateResult(messageList, request);

        // With auto record on, the receiver is left to start on its own. With it off, AUTO_REC,NO
        // is followed by an explicit STARTRECORD.
        if (staticSettings.enabled) {
            request.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.RECORD.AUTO_REC,%s", "YES");
            request.expectedResponse = "@GNSS," + request.commandText + ",OK";
            request.description = AppHelper.getString(R.string.command_function_set_auto_record) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", "YES");

            messageList.add(request);
        } else {
            request.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.RECORD.AUTO_REC,%s", "NO");
            request.expectedResponse = "@GNSS," + request.commandText + ",OK";
            request.description = AppHelper.getString(R.string.command_function_set_auto_record) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", "NO");

            request = AddingResultFactory.addAndCreateResult(messageList, request);

            request.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.RECORD.STARTRECORD");
            request.expectedResponse = "@GNSS," + request.commandText + ",OK";
            request.description = AppHelper.getString(R.string.command_function_set_start_record);

            messageList.add(request);
        }

        buildConstellationCommands(deviceType, connMethod, algorithm, false);
        buildReplies(deviceType, connMethod, false);

        return messageList;
    }

    @Override
    public ArrayList<Command> buildStatusRequest(GpsDeviceType deviceType, ConnectionType connMethod, boolean needReset) {
        if (needReset) messageList.clear();

        CommandRequest datalink = new CommandRequest();

        datalink.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.CUR_DATALINK,%s", "NONE");
        datalink.expectedResponse = "@GNSS," + datalink.commandText + ",OK";
        datalink.description = AppHelper.getString(R.string.command_function_set_sbas_diff_mode) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", "NONE");

        messageList.add(datalink);

        buildReplies(deviceType, connMethod, false);

        return messageList;
    }

    @Override
    public ArrayList<Command> buildTripleRequest(GpsDeviceType deviceType, ConnectionType connMethod, boolean needReset, String ssid, String password, String wifiMode) {
        if (needReset) messageList.clear();

        if (wifiMode.equalsIgnoreCase("CLIENT") || wifiMode.equalsIgnoreCase("CLIENTAP")) {
            CommandRequest wifi = new CommandRequest();

            wifi.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.WIFI.SSID,%s", ssid);
            wifi.expectedResponse = "@GNSS," + wifi.commandText + ",OK";
            wifi.description = AppHelper.getString(R.string.command_function_set_wifi_name) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", ssid);

            wifi = AddingResultFactory.addAndCreateResult(messageList, wifi);

            wifi.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.WIFI.PASS,%s", password);
            wifi.expectedResponse = "@GNSS," + wifi.commandText + ",OK";
            // The command carries the real password, while the description shows "****" in its
            // place.
            wifi.description = AppHelper.getString(R.string.command_function_set_wifi_host_password) + StringFormat.formatWithLocale(Locale.ENGLISH, "[%s]", "****");

            messageList.add(wifi);
        }

        CommandRequest mode = new CommandRequest();

        // The mode is sent with the caller's spelling, so "client" goes out in lower case even
        // though the check above ignored case.
        mode.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.WIFI.MODE,%s", wifiMode);
        mode.expectedResponse = "@GNSS," + mode.commandText + ",OK";
        mode.description = AppHelper.getString(R.string.command_function_set_wifi_mode) + StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", wifiMode);

        messageList.add(mode);

        if (needReset) buildReplies(deviceType, connMethod, false);

        return messageList;
    }

    @Override
    public ArrayList<Command> buildInfoRequest(GpsDeviceType deviceType, ConnectionType connMethod, boolean needReset) {
        return messageList;
    }

    @Override
    public ArrayList<Command> buildPollRequest(GpsDeviceType deviceType, ConnectionType connMethod) {
        CommandRequest stopBase = ClearingResultFactory.clearAndCreateResult(messageList);

        stopBase.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.STOPBASE");
        stopBase.expectedResponse = "@GNSS," + stopBase.commandText + ",OK";
        stopBase.description = AppHelper.getString(R.string.command_function_set_base_stop);

        stopBase = AddingResultFactory.addAndCreateResult(messageList, stopBase);

        stopBase.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "GET,DEVICE.RTK.STATUS");
        stopBase.expectedResponse = "NAK";
        stopBase.description = AppHelper.getString(R.string.command_function_get_rtk_state);

        messageList.add(stopBase);

        return messageList;
    }

    @Override
    public ArrayList<Command> buildFilterRequest(GpsDeviceType deviceType, ConnectionType connMethod, boolean needReset, String password) {
        if (needReset) messageList.clear();

        CommandRequest wifiPwd = new CommandRequest();

        wifiPwd.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.TCPLINK.VERIFYPASSWD,%s", password);
        wifiPwd.expectedResponse = "@GNSS," + wifiPwd.commandText + ",OK";
        wifiPwd.description = AppHelper.getString(R.string.command_function_set_wifi_password);

        messageList.add(wifiPwd);

        return messageList;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.GenericGeoElectron;
    }

    /**
     * Appends L-band enable steps to messageList. With autoEnable it first disables ARTK and sends
     * the $JATLAS horizontal limit command with SAVE, then LBAND.ENABLE,YES. Without it only
     * LBAND.ENABLE,NO is queued. buildSetup calls it once per rover L-band setup.
     */
    private void addLbandEnableCommands(boolean autoEnable) {
        if (autoEnable) {
            CommandRequest rtcEnable = new CommandRequest();

            rtcEnable.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,GPS.ARTK,%s", "DISABLE");
            rtcEnable.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", rtcEnable.commandText);
            rtcEnable.description = AppHelper.getString(R.string.command_function_set_fxed_life);
            rtcEnable.description += StringFormat.format(" [%s]", "DISABLE");

            rtcEnable = AddingResultFactory.addAndCreateResult(messageList, rtcEnable);
            rtcEnable.commandText = "SET,GPS.COMMAND,\"$JATLAS,LIMIT,HORI,0.1,SAVE\",";
            // The expected reply wraps the same literal as the command text, so both strings must
            // change together, including the trailing comma.
            rtcEnable.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", "SET,GPS.COMMAND,\"$JATLAS,LIMIT,HORI,0.1,SAVE\",");
            rtcEnable.description = AppHelper.getString(R.string.command_function_set_fxed_life);

            messageList.add(rtcEnable);
        }

        CommandRequest rtcInterval = new CommandRequest();

        // The YES or NO value appears in both the command and the description.
        String rtc = autoEnable ? "YES" : "NO";
        rtcInterval.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,LBAND.ENABLE,%s", rtc);
        rtcInterval.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", rtcInterval.commandText);
        rtcInterval.description = AppHelper.getString(R.string.command_function_set_cur_dataLink_lband);
        rtcInterval.description += String.format(" [%s]", rtc);

        messageList.add(rtcInterval);
    }
}
