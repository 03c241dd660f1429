/*
 * Builds ordered lists of text commands for one receiver model. Each CommandRequest pairs a
 * command such as "SET,RADIO.MODE,2" with the reply text expected back, a localized description
 * for display, and sometimes its own resend interval, retry count and successOnTimeout flag. The
 * builders work on the inherited messageList and return that same list, so passing clear=false
 * lets one builder extend what another queued. Base setup in buildFullConfig and rover setup in
 * buildExtendedRequest chain the diff type, the data link through buildSetup and
 * buildChannelRequest, the constellation toggles, and a closing GETALL from buildReplies. Most
 * formatting uses Locale.ENGLISH so decimals keep a dot, several steps read global singletons for
 * capability checks and stored values, and antenna measure and height are sometimes written
 * straight to the device instead of being queued.
 */
package gnss.receiver;

import com.bratania.cube.LocalizedFormat;
import com.bratania.cube.config.ArtkConfig;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.setting.NmeaConfig;

import java.util.ArrayList;
import java.util.Locale;

import app.activity.AppHelper;
import network.ApnInfo;
import text.StringFormat;
import app.gnss2.AlgorithmSettings;
import app.gnss2.ConnectionSettings2;
import app.gnss2.Config2;
import app.gnss2.ConnectionConfig;
import app.gnss2.CorrectionProtocol2;
import app.gnss2.DualSlot;
import app.gnss2.DataSourceType;
import app.gnss2.DefaultSettings;
import app.gnss2.SerialConfig;
import app.gnss2.CentroidAccumulator;
import app.gnss2.CorrectionProtocol;
import app.gnss2.ConnectionSettings;
import app.gnss2.RateOption;
import app.gnss2.TrackingParams;
import app.gnss2.PeerConfig;
import app.gnss2.CoordinateSettings;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.GpsConfigManager;
import app.command.Command;
import app.command.CommandRequest;
import util.StringUtils;
import app.gps.fragment.SatelliteDataFragment;
import unnamed.FileNameBuilder;

/**
 * The class keeps no fields of its own, so everything it builds lives in the inherited
 * messageList. Calling builders one after another without clearing joins their commands in call
 * order, which is how the composite builders below assemble a full setup.
 */
public class Sc600CommandList extends DeviceHandler {

    private void addLbandCommand(boolean enable) {
        CommandRequest commandRequest = new CommandRequest();
        String state;
        if (enable) {
            state = "ENABLE";
        } else {
            state = "DISABLE";
        }
        Locale locale = Locale.ENGLISH;
        commandRequest.commandText = StringFormat.formatWithLocale(locale, "SET,SYSTEM.LBAND.ENABLE,%s", state);
        // The expected reply is derived from commandText, so commandText must be final before this
        // step. Nearly every request below uses this same pattern of echo plus ",OK".
        commandRequest.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest.commandText);
        commandRequest.description = AppHelper.getString(R.string.command_function_set_cur_dataLink_lband);
        StringBuilder builder = new StringBuilder().append(commandRequest.description);
        commandRequest.description = LocalizedFormat.appendFormat(Locale.ENGLISH, " [%s]", new Object[]{state}, builder);
        this.messageList.add(commandRequest);
    }

    public void addResetCommand(String section, boolean clear) {
        if (clear) {
            this.messageList.clear();
        }
        if (!section.isEmpty()) {
            CommandRequest commandRequest = new CommandRequest();
            commandRequest.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, FileNameBuilder.concat("SET,", section, ".RESET"));
            commandRequest.expectedResponse = FileNameBuilder.concat("@GNSS,SET,", section, ".RESET,");
            // Unlike most requests here, this one is resent at interval 5 for up to 10 tries and
            // carries successOnTimeout. Its expected text ends at the comma after RESET instead of
            // with OK.
            commandRequest.resendInterval = 5;
            commandRequest.retriesLeft = 10;
            commandRequest.successOnTimeout = true;
            commandRequest.description = AppHelper.getString(R.string.command_function_savesettings);
            this.messageList.add(commandRequest);
        }
    }

    /**
     * Maps the connection's correction protocol to the receiver's DIFF_TYPE keyword, appends one
     * SET request, and returns the shared list. For example, RTCM_RTK gives
     * "SET,GPS.BASE.DIFF_TYPE,RTCM2" and RTCM_RTD gives "DGPS". With addDiffType false the method
     * only applies the optional clear. buildExtendedRequest calls it that way, so only
     * buildFullConfig actually queues a diff type.
     */
    public ArrayList addDiffModeCommands(ConnectionConfig connectionConfig, boolean clear, boolean addDiffType) {
        if (clear) {
            this.messageList.clear();
        }
        if (addDiffType) {
            CorrectionProtocol2 diffType = connectionConfig.protocol;
            CorrectionProtocol2 rtcm3 = CorrectionProtocol2.RTCM3;
            // RTCM3 is both the mapping for RTCM3 and the fallback: any protocol value not matched
            // by the chain below also goes out as "RTCM3".
            String diffName = "RTCM3";
            if (diffType != rtcm3) {
                if (diffType == CorrectionProtocol2.CMR) {
                    diffName = "CMR";
                } else if (diffType == CorrectionProtocol2.RTCA) {
                    diffName = "RTCA";
                } else if (diffType == CorrectionProtocol2.RTCM_RTK) {
                    diffName = "RTCM2";
                } else if (diffType == CorrectionProtocol2.RTCM_RTD) {
                    diffName = "DGPS";
                } else if (diffType == CorrectionProtocol2.NOVATELX) {
                    diffName = "NOVATELX";
                } else if (diffType == CorrectionProtocol2.RTCM32) {
                    diffName = "RTCM32";
                } else if (diffType == CorrectionProtocol2.sCMRx) {
                    diffName = "sCMRx";
                } else if (diffType == CorrectionProtocol2.ROX) {
                    diffName = "ROX";
                } else if (diffType == CorrectionProtocol2.CMRPlus) {
                    diffName = "CMRPLUS";
                }
            }
            CommandRequest commandRequest = new CommandRequest();
            Locale locale = Locale.ENGLISH;
            commandRequest.commandText = StringFormat.formatWithLocale(locale, "SET,GPS.BASE.DIFF_TYPE,%s", diffName);
            commandRequest.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest.commandText);
            commandRequest.description = AppHelper.getString(R.string.command_function_set_diff_mode);
            // The description repeats the chosen keyword in brackets, for example " [RTCM2]".
            String diffText = StringFormat.formatWithLocale(locale, " [%s]", diffName);
            commandRequest.description = commandRequest.description + diffText;
            this.messageList.add(commandRequest);
        }
        return this.messageList;
    }


    /**
     * Appends one enable or disable request per constellation in a fixed order. GPS, GLONASS, SBAS
     * and BeiDou are always queued. Galileo, NavIC and QZSS are queued only when ReceiverBase
     * reports each as supported, so the list grows by four to seven requests. For example,
     * gps=true and glonass=false give "SET,SYSTEM.GPS.GPS,ENABLE" then
     * "SET,SYSTEM.GPS.GLONASS,DISABLE", each expecting the command echoed with ",OK".
     */
    public ArrayList addGnssSystemCommands(AlgorithmSettings algorithmSettings, boolean clear) {
        if (clear) {
            this.messageList.clear();
        }
        Locale locale = Locale.ENGLISH;
        // Each flag maps true to ENABLE and false to DISABLE. The same word goes into the command
        // and into the bracketed description suffix, so both always agree.
        String gpsState = algorithmSettings.gps ? "ENABLE" : "DISABLE";
        CommandRequest commandRequest = new CommandRequest();
        commandRequest.commandText = StringFormat.formatWithLocale(locale, "SET,SYSTEM.GPS.GPS,%s", gpsState);
        commandRequest.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest.commandText);
        commandRequest.description = AppHelper.getString(R.string.command_function_set_used_gps);
        String gpsText = StringFormat.formatWithLocale(locale, " [%s]", gpsState);
        commandRequest.description = commandRequest.description + gpsText;
        this.messageList.add(commandRequest);
        String glonassState = algorithmSettings.glonass ? "ENABLE" : "DISABLE";
        CommandRequest commandRequest2 = new CommandRequest();
        commandRequest2.commandText = StringFormat.formatWithLocale(locale, "SET,SYSTEM.GPS.GLONASS,%s", glonassState);
        commandRequest2.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest2.commandText);
        commandRequest2.description = AppHelper.getString(R.string.command_function_set_used_glonass);
        String glonassText = StringFormat.formatWithLocale(locale, " [%s]", glonassState);
        commandRequest2.description = commandRequest2.description + glonassText;
        this.messageList.add(commandRequest2);
        String sbasState = algorithmSettings.sbas ? "ENABLE" : "DISABLE";
        CommandRequest commandRequest3 = new CommandRequest();
        commandRequest3.commandText = StringFormat.formatWithLocale(locale, "SET,SYSTEM.GPS.SBAS,%s", sbasState);
        commandRequest3.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest3.commandText);
        commandRequest3.description = AppHelper.getString(R.string.command_function_set_used_sbas);
        String sbasText = StringFormat.formatWithLocale(locale, " [%s]", sbasState);
        commandRequest3.description = commandRequest3.description + sbasText;
        this.messageList.add(commandRequest3);
        String beidouState = algorithmSettings.beidou ? "ENABLE" : "DISABLE";
        CommandRequest commandRequest4 = new CommandRequest();
        commandRequest4.commandText = StringFormat.formatWithLocale(locale, "SET,SYSTEM.GPS.BEIDOU,%s", beidouState);
        commandRequest4.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest4.commandText);
        commandRequest4.description = AppHelper.getString(R.string.command_function_set_used_beidou);
        String beidouText = StringFormat.formatWithLocale(locale, " [%s]", beidouState);
        commandRequest4.description = commandRequest4.description + beidouText;
        this.messageList.add(commandRequest4);
        // When this capability check is false, no Galileo request is queued at all.
        // algorithmSettings.galileo is then ignored and the receiver keeps its current setting.
        // NavIC and QZSS below follow the same rule.
        if (ReceiverBase.ensureInstance().isGalileo()) {
            String galileoState = algorithmSettings.galileo ? "ENABLE" : "DISABLE";
            CommandRequest commandRequest5 = new CommandRequest();
            commandRequest5.commandText = StringFormat.formatWithLocale(locale, "SET,SYSTEM.GPS.GALILEO,%s", galileoState);
            commandRequest5.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest5.commandText);
            commandRequest5.description = AppHelper.getString(R.string.command_function_set_used_galileo);
            String galileoText = StringFormat.formatWithLocale(locale, " [%s]", galileoState);
            commandRequest5.description = commandRequest5.description + galileoText;
            this.messageList.add(commandRequest5);
        }
        if (ReceiverBase.ensureInstance().isNavicEnabled()) {
            String navicState = algorithmSettings.navic ? "ENABLE" : "DISABLE";
            CommandRequest commandRequest6 = new CommandRequest();
            commandRequest6.commandText = StringFormat.formatWithLocale(locale, "SET,SYSTEM.GPS.NAVIC,%s", navicState);
            commandRequest6.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest6.commandText);
            commandRequest6.description = AppHelper.getString(R.string.command_function_set_used_navicirnss);
            String navicText = StringFormat.formatWithLocale(locale, " [%s]", navicState);
            commandRequest6.description = commandRequest6.description + navicText;
            this.messageList.add(commandRequest6);
        }
        if (ReceiverBase.ensureInstance().isQzssEnabled()) {
            String qzssState = algorithmSettings.qzss ? "ENABLE" : "DISABLE";
            CommandRequest commandRequest7 = new CommandRequest();
            commandRequest7.commandText = StringFormat.formatWithLocale(locale, "SET,SYSTEM.GPS.QZSS,%s", qzssState);
            commandRequest7.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest7.commandText);
            commandRequest7.description = AppHelper.getString(R.string.command_function_set_used_qzss);
            String qzssText = StringFormat.formatWithLocale(locale, " [%s]", qzssState);
            commandRequest7.description = commandRequest7.description + qzssText;
            this.messageList.add(commandRequest7);
        }
        return this.messageList;
    }

    @Override
    public void applyStatus(GpsDeviceType gpsDeviceType, ConnectionType connectionType, boolean clear) {
        if (clear) {
            this.messageList.clear();
        }
        CommandRequest commandRequest = new CommandRequest();
        commandRequest.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "GET,DEVICE.INFO.SERIAL");
        commandRequest.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,GET,DEVICE.INFO.SERIAL");
        commandRequest.description = AppHelper.getString(R.string.command_function_set_lband_info) + " #" + 2;
        // The serial request is passed to addAndCreateResult, and the object returned is filled in
        // as the model query and then added explicitly. The same hand-over chains requests
        // throughout this class: the last request of each chain is always added with
        // messageList.add.
        CommandRequest addAndCreateResult = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest);
        addAndCreateResult.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "GET,GPS.INFO.MODEL");
        addAndCreateResult.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,GET,GPS.INFO.MODEL");
        addAndCreateResult.description = AppHelper.getString(R.string.command_function_set_lband_info) + " #" + 3;
        this.messageList.add(addAndCreateResult);
    }

    /**
     * Appends a GETALL dump request. Most composite builders call it with clear=false at their
     * end, so the receiver reports its whole state after a configuration. The expected text names
     * one specific key line, FIREWALL.SERVICES_FILTER.ENABLE, rather than an echo with OK. It uses
     * resend interval 8 and 16 retries.
     */
    @Override
    public ArrayList<Command> buildReplies(GpsDeviceType gpsDeviceType, ConnectionType connectionType, boolean clear) {
        if (clear) {
            this.messageList.clear();
        }
        CommandRequest commandRequest = new CommandRequest();
        commandRequest.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "GETALL");
        commandRequest.expectedResponse = "@GNSS,GET,FIREWALL.SERVICES_FILTER.ENABLE,";
        commandRequest.resendInterval = 8;
        commandRequest.retriesLeft = 16;
        commandRequest.description = AppHelper.getString(R.string.command_function_set_getall_output);
        this.messageList.add(commandRequest);

        return this.messageList;
    }

    /**
     * Sends the same GETALL command but differs from buildReplies. With no clear flag it always
     * appends to whatever the list already holds. It waits for the BLUETOOTH.MODEL line instead,
     * and allows more time: interval 10 with 30 retries.
     */
    @Override
    public ArrayList<Command> buildQuery(GpsDeviceType gpsDeviceType, ConnectionType connectionType) {
        CommandRequest commandRequest = new CommandRequest();
        commandRequest.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "GETALL");
        commandRequest.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,GET,BLUETOOTH.MODEL");
        commandRequest.resendInterval = 10;
        commandRequest.retriesLeft = 30;
        commandRequest.description = AppHelper.getString(R.string.command_function_set_getall_output);
        this.messageList.add(commandRequest);
        return this.messageList;
    }

    /**
     * Builds an NTRIP connection sequence: data link to NETWORK, network mode NTRIP, caster
     * address, port, user and password, then a mountpoint list query. The first request comes from
     * clearAndCreateResult rather than new. apnInfo.second must be a CentroidAccumulator whose sum
     * is the address String and whose count suits %d as the port. apnInfo.third must be a DualSlot
     * holding user and password Strings; other types throw ClassCastException. For example, count
     * 2101 gives "SET,NETWORK.PORT,2101".
     */
    @Override
    public ArrayList<Command> buildRequest(GpsDeviceType gpsDeviceType, ConnectionType connectionType, ApnInfo apnInfo) {
        CommandRequest createResult = ClearingResultFactory.clearAndCreateResult(this.messageList);
        createResult.commandText = "SET,DEVICE.CUR_DATALINK,NETWORK";
        createResult.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", createResult.commandText);
        createResult.description = AppHelper.getString(R.string.command_function_set_cur_dataLink_network);
        CommandRequest addAndCreateResult = AddingResultFactory.addAndCreateResult(this.messageList, createResult);
        addAndCreateResult.commandText = "SET,NETWORK.MODE,NTRIP";
        addAndCreateResult.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", addAndCreateResult.commandText);
        addAndCreateResult.description = AppHelper.getString(R.string.command_function_set_network_mode);
        addAndCreateResult.description = addAndCreateResult.description + " " + "[NTRIP]";
        CommandRequest addAndCreateResult2 = AddingResultFactory.addAndCreateResult(this.messageList, addAndCreateResult);
        addAndCreateResult2.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.ADDR,%s", (String) ((CentroidAccumulator) apnInfo.second).sum);
        addAndCreateResult2.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", addAndCreateResult2.commandText);
        addAndCreateResult2.description = AppHelper.getString(R.string.command_function_set_cors_address);

        StringBuilder addStringBuilder = new StringBuilder();
        String cors_address = StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", (String) ((CentroidAccumulator) apnInfo.second).sum);
        addAndCreateResult2.description = addStringBuilder.append(addAndCreateResult2.description).append(cors_address).toString();
        Object[] objArr = {((CentroidAccumulator) apnInfo.second).count};
        CommandRequest addAndCreateResult3 = AddingResultFactory.addAndCreateResult(this.messageList, addAndCreateResult2);
        addAndCreateResult3.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.PORT,%d", objArr);
        addAndCreateResult3.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", addAndCreateResult3.commandText);
        addAndCreateResult3.description = AppHelper.getString(R.string.command_function_set_cors_port);

        StringBuilder addStringBuilder2 = new StringBuilder();
        String cors2_address = StringFormat.formatWithLocale(Locale.ENGLISH, " [%d]", ((CentroidAccumulator) apnInfo.second).count);
        addAndCreateResult3.description = addStringBuilder2.append(addAndCreateResult3.description).append(cors2_address).toString();

        // In this method the ApnInfo must carry a HostAddress in second and a Credentials in
        // third. In buildNetworkCommands, network.userInfo carries plain strings in first, second and
        // third instead. Passing the other kind of ApnInfo makes the casts throw
        // ClassCastException.
        Object[] objArr3 = {(String) ((DualSlot) apnInfo.third).first, (String) ((DualSlot) apnInfo.third).second};
        // Both credentials are joined with "|" into one value, so user "u1" and password "p1" give
        // "SET,NETWORK.MOUNTPOINTUSERPASS,u1|p1". The description that follows shows only the
        // user, so the password never appears in the displayed text.
        CommandRequest addAndCreateResult4 = AddingResultFactory.addAndCreateResult(this.messageList, addAndCreateResult3);
        addAndCreateResult4.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.MOUNTPOINTUSERPASS,%s", StringFormat.formatWithLocale(Locale.ENGLISH, "%s|%s", objArr3));
        addAndCreateResult4.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", addAndCreateResult4.commandText);
        addAndCreateResult4.description = AppHelper.getString(R.string.command_function_set_cors_user);

        StringBuilder addStringBuilder3 = new StringBuilder();
        String cors3_address = StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", (String) ((DualSlot) apnInfo.third).first);
        addAndCreateResult4.description = addStringBuilder3.append(addAndCreateResult4.description).append(cors3_address).toString();

        CommandRequest addAndCreateResult5 = AddingResultFactory.addAndCreateResult(this.messageList, addAndCreateResult4);
        // This is the last step and has the longest wait in the method: resend interval 30 with 90
        // retries. It expects "@GNSS,GET,NETWORK.MOUNTPOINTLIST,OK".
        addAndCreateResult5.commandText = "GET,NETWORK.MOUNTPOINTLIST";
        addAndCreateResult5.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", addAndCreateResult5.commandText);
        addAndCreateResult5.resendInterval = 30;
        addAndCreateResult5.retriesLeft = 90;
        addAndCreateResult5.description = AppHelper.getString(R.string.command_function_set_start_get_mount_point);
        this.messageList.add(addAndCreateResult5);
        return this.messageList;
    }

    /**
     * Returns the shared list as it is. Neither ApnInfo is read and nothing is cleared.
     */
    @Override
    public ArrayList<Command> buildRangeRequest(GpsDeviceType gpsDeviceType, ConnectionType connectionType, ApnInfo apnInfo, ApnInfo apnInfo2) {
        return this.messageList;
    }

    /**
     * Queues a Wi-Fi scan list query with resend interval 30 and 90 retries, expecting the query
     * echoed without ",OK". It then appends GETALL through buildReplies. The scan may take a
     * while, and the dump comes after it in the queue.
     */
    @Override
    public ArrayList<Command> buildNamedRequest(GpsDeviceType gpsDeviceType, ConnectionType connectionType, boolean clear, String str) {
        if (clear) {
            this.messageList.clear();
        }
        CommandRequest commandRequest = new CommandRequest();
        commandRequest.commandText = "GET,DEVICE.WIFI.SCANLIST";
        commandRequest.expectedResponse = "@GNSS,GET,DEVICE.WIFI.SCANLIST";
        commandRequest.resendInterval = 30;
        commandRequest.retriesLeft = 90;
        commandRequest.description = AppHelper.getString(R.string.command_function_get_wifi_scanlist);
        this.messageList.add(commandRequest);
        buildReplies(gpsDeviceType, connectionType, false);
        return this.messageList;
    }

    /**
     * Configures output links and NMEA streaming. For BLUETOOTH, the Wi-Fi section is enabled and
     * put in AP mode, and NMEA goes to PORTS.BLUETOOTH. For any other connection type,
     * PORTS.BLUETOOTH is enabled, no AP step is added, and NMEA goes to PORTS.SOCKET. Both paths
     * then set the Bluetooth port function to NMEA, send the sentence rate list, and finish with
     * "SET,PORTS.RESET" through addResetCommand.
     */
    @Override
    public ArrayList<Command> buildTimedRequest(GpsDeviceType gpsDeviceType, boolean clear, ConnectionType connectionType, ConnectionConfig connectionConfig, boolean option) {
        if (clear) {
            this.messageList.clear();
        }
        ConnectionType bluetooth = ConnectionType.BLUETOOTH;
        String concat = "PORTS.BLUETOOTH";
        String outputPort;
        if (connectionType == bluetooth) {
            concat = "NETWORK.WIFI";
            outputPort = "PORTS.BLUETOOTH";
        } else {
            outputPort = "PORTS.SOCKET";
        }

        // For example, BLUETOOTH gives "SET,NETWORK.WIFI.ENABLE,YES" and any other type gives
        // "SET,PORTS.BLUETOOTH.ENABLE,YES". These toggles use short retries (interval 3, 3 tries)
        // and successOnTimeout, and so does the port-function request below.
        String concat2 = FileNameBuilder.concat("SET,", concat, ".ENABLE,YES");
        CommandRequest commandRequest = new CommandRequest();
        commandRequest.commandText = concat2;
        commandRequest.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", commandRequest.commandText);
        commandRequest.resendInterval = 3;
        commandRequest.retriesLeft = 3;
        commandRequest.successOnTimeout = true;
        commandRequest.description = AppHelper.getString(R.string.command_function_set_wifi_mode);
        this.messageList.add(commandRequest);
        // outputPort contains "BLUETOOTH" only on the BLUETOOTH branch above. This test is
        // therefore the same as checking connectionType, and the AP-mode command always targets
        // NETWORK.WIFI.
        if (outputPort.contains("BLUETOOTH")) {
            String concat3 = FileNameBuilder.concat("SET,", concat, ".AP_MODE,YES");
            CommandRequest commandRequest2 = new CommandRequest();
            commandRequest2.commandText = concat3;
            commandRequest2.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", commandRequest2.commandText);
            commandRequest2.resendInterval = 3;
            commandRequest2.retriesLeft = 3;
            commandRequest2.successOnTimeout = true;
            commandRequest2.description = AppHelper.getString(R.string.command_function_set_wifi_mode);
            this.messageList.add(commandRequest2);
        }
        String concat5 = "SET,PORTS.BLUETOOTH.FUNCTION,NMEA";
        CommandRequest commandRequest3 = new CommandRequest();
        commandRequest3.commandText = concat5;
        commandRequest3.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", commandRequest3.commandText);
        commandRequest3.resendInterval = 3;
        commandRequest3.retriesLeft = 3;
        commandRequest3.successOnTimeout = true;
        commandRequest3.description = AppHelper.getString(R.string.command_function_set_bt_mode);
        this.messageList.add(commandRequest3);
        // Each sentence's value is read from NmeaConfig under its "frq_" key and written verbatim
        // after the sentence name. For example, a value of 1 for frq_gga appears as "GGA:1" in the
        // command.
        NmeaConfig instance = NmeaConfig.getInstance();
        int intervalMicros = instance.getIntervalMicros("frq_gga");
        int intervalMicros2 = instance.getIntervalMicros("frq_gsa");
        int intervalMicros3 = instance.getIntervalMicros("frq_gsv");
        int intervalMicros4 = instance.getIntervalMicros("frq_zda");
        int intervalMicros5 = instance.getIntervalMicros("frq_gst");
        int intervalMicros6 = instance.getIntervalMicros("frq_gll");
        int intervalMicros7 = instance.getIntervalMicros("frq_rmc");
        int intervalMicros8 = instance.getIntervalMicros("frq_vtg");
        int intervalMicros9 = instance.getIntervalMicros("frq_gedop");
        int intervalMicros10 = instance.getIntervalMicros("frq_geref");
        int intervalMicros11 = instance.getIntervalMicros("frq_gesnr");
        int intervalMicros12 = instance.getIntervalMicros("frq_gevcv");
        instance.getIntervalMicros("frq_gelbd");
        instance.getRateText("frq_gesnr");
        instance.getRateText("frq_geref");
        instance.getRateText("frq_gelbd");
        int hdtHeadingUpdateRate = instance.getIntervalMicros("frq_hdt");
        // The two sentence sets differ. The general form lists twelve sentences ending with GEDOP,
        // GEREF, GESNR and GEVCV. The variant form lists nine, puts RMC and VTG before GST and
        // GLL, and adds HDT. On a non-BLUETOOTH link the general form reads
        // "SET,PORTS.SOCKET.NMEA,GGA:a|GSA:b|..." with each letter standing for its configured
        // value.
        if (!gpsDeviceType.isBrataniaSC600Variant()) {
            String str2 = FileNameBuilder.concat("SET,", outputPort, ".NMEA,");
            CommandRequest commandRequest4 = new CommandRequest();
            commandRequest4.commandText = str2;
            commandRequest4.commandText = commandRequest4.commandText + "GGA:" + intervalMicros;
            commandRequest4.commandText = commandRequest4.commandText + "|GSA:" + intervalMicros2;
            commandRequest4.commandText = commandRequest4.commandText + "|GSV:" + intervalMicros3;
            commandRequest4.commandText = commandRequest4.commandText + "|ZDA:" + intervalMicros4;
            commandRequest4.commandText = commandRequest4.commandText + "|GST:" + intervalMicros5;
            commandRequest4.commandText = commandRequest4.commandText + "|GLL:" + intervalMicros6;
            commandRequest4.commandText = commandRequest4.commandText + "|RMC:" + intervalMicros7;
            commandRequest4.commandText = commandRequest4.commandText + "|VTG:" + intervalMicros8;
            commandRequest4.commandText = commandRequest4.commandText + "|GEDOP:" + intervalMicros9;
            commandRequest4.commandText = commandRequest4.commandText + "|GEREF:" + intervalMicros10;
            commandRequest4.commandText = commandRequest4.commandText + "|GESNR:" + intervalMicros11;
            commandRequest4.commandText = commandRequest4.commandText + "|GEVCV:" + intervalMicros12;

            // The expected reply echoes the whole sentence list, so any rate change alters both
            // texts. This request waits longer than the port toggles: interval 5 with 16 retries.
            commandRequest4.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", commandRequest4.commandText);
            commandRequest4.resendInterval = 5;
            commandRequest4.retriesLeft = 16;
            commandRequest4.description = AppHelper.getString(R.string.command_function_set_data_output_list);
            this.messageList.add(commandRequest4);
        } else {

            String str3 = FileNameBuilder.concat("SET,", outputPort, ".NMEA,");
            CommandRequest commandRequest5 = new CommandRequest();
            commandRequest5.commandText = str3;
            commandRequest5.commandText = commandRequest5.commandText + "GGA:" + intervalMicros;
            commandRequest5.commandText = commandRequest5.commandText + "|GSA:" + intervalMicros2;
            commandRequest5.commandText = commandRequest5.commandText + "|GSV:" + intervalMicros3;
            commandRequest5.commandText = commandRequest5.commandText + "|ZDA:" + intervalMicros4;
            commandRequest5.commandText = commandRequest5.commandText + "|RMC:" + intervalMicros7;
            commandRequest5.commandText = commandRequest5.commandText + "|VTG:" + intervalMicros8;
            commandRequest5.commandText = commandRequest5.commandText + "|GST:" + intervalMicros5;
            commandRequest5.commandText = commandRequest5.commandText + "|GLL:" + intervalMicros6;
            commandRequest5.commandText = commandRequest5.commandText + "|HDT:" + hdtHeadingUpdateRate;

            commandRequest5.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", commandRequest5.commandText);
            commandRequest5.resendInterval = 5;
            commandRequest5.retriesLeft = 16;
            commandRequest5.description = AppHelper.getString(R.string.command_function_set_data_output_list);
            this.messageList.add(commandRequest5);
        }
        // Appends "SET,PORTS.RESET" without clearing, so the reset is queued after every port and
        // NMEA setting above it.
        addResetCommand("PORTS", false);
        return this.messageList;

    }

    /**
     * Builds the complete base-station setup and always starts from an empty list. The order is:
     * diff type, system and working mode BASE, direct antenna writes, base position, PDOP limit,
     * delay, site ID, auto-base flag, start-base, RTK status query, data link through buildSetup
     * as base, constellation toggles, L-band off when active, optional recording settings, and a
     * final GETALL. The antenna writes go out at once, so the receiver gets them before any queued
     * request.
     */
    @Override
    public ArrayList<Command> buildFullConfig(GpsDeviceType deviceType, ConnectionType connectionType, CoordinateSettings config2, ConnectionConfig connection, DefaultSettings defaults, Config2 dataLink, AlgorithmSettings algorithm) {
        this.messageList.clear();
        addDiffModeCommands(connection, false, true);
        CommandRequest commandRequest = new CommandRequest();
        commandRequest.commandText = "SET,DEVICE.SYS_MODE,BASE";
        Locale locale = Locale.ENGLISH;
        commandRequest.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", "SET,DEVICE.SYS_MODE,BASE");
        commandRequest.description = AppHelper.getString(R.string.command_function_set_base_mode);
        CommandRequest commandRequest2 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest);
        commandRequest2.commandText = "SET,SYSTEM.WORKINGMODE,BASE";
        commandRequest2.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", "SET,SYSTEM.WORKINGMODE,BASE");
        commandRequest2.description = AppHelper.getString(R.string.command_function_set_base_mode);
        this.messageList.add(commandRequest2);
        // Antenna settings are sent directly instead of being queued
        String antennaMeasure = StringFormat.formatWithLocale(locale, "SET,DEVICE.ANT_MEASURE,%d\r\n", 4);
        DeviceManager.getInstance().sendCommand(antennaMeasure);
        // The height is read in metres from the base antenna configuration, multiplied by 1000 and
        // truncated by the int cast, so 1.2345 gives 1234. Both direct writes carry "\r\n" in
        // their own text; the queued command texts here never do.
        String antennaHeight = StringFormat.formatWithLocale(locale, "SET,DEVICE.ANT_HEIGHT,%d\r\n", (int) (GpsConfigManager.getInstance().getAntennaBase().getMeasuredHeight() * 1000.0));
        DeviceManager.getInstance().sendCommand(antennaHeight);
        CommandRequest commandRequest3 = new CommandRequest();
        // A solution of 1 selects SINGLE. Any other value sends REPEAT with the stored
        // coordinates: latitude and longitude at 16 decimals and altitude at 4. For example, 31.5,
        // 120.25 and 10 give
        // "SET,GPS.BASE.POSITION,REPEAT,31.5000000000000000|120.2500000000000000|10.0000". The
        // description repeats the same triple.
        if (config2.solution == 1) {
            commandRequest3.commandText = "SET,GPS.BASE.POSITION,SINGLE";
            commandRequest3.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", "SET,GPS.BASE.POSITION,SINGLE");
            commandRequest3.description = AppHelper.getString(R.string.command_function_set_base_single_mode);
            this.messageList.add(commandRequest3);
        } else {
            commandRequest3.commandText = StringFormat.formatWithLocale(locale, "SET,GPS.BASE.POSITION,REPEAT,%.16f|%.16f|%.4f", config2.settings.getLatitude(), config2.settings.getLongitude(), config2.settings.getAltitude());
            commandRequest3.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest3.commandText);
            commandRequest3.description = AppHelper.getString(R.string.command_function_set_base_repart_mode);
            String positionText = StringFormat.formatWithLocale(locale, " [%.16f|%.16f|%.4f]", config2.settings.getLatitude(), config2.settings.getLongitude(), config2.settings.getAltitude());
            commandRequest3.description = commandRequest3.description + positionText;
            this.messageList.add(commandRequest3);
        }
        CommandRequest commandRequest4 = new CommandRequest();
        // The PDOP threshold is formatted to two decimals, so 3 gives "3.00". DELAY_START sends
        // maxAngle through %d, so that field must be integral. SITE_ID sends code exactly as
        // given.
        commandRequest4.commandText = StringFormat.formatWithLocale(locale, "SET,GPS.BASE.PDOP_THRESHOLD,%.2f", config2.threshold);
        commandRequest4.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest4.commandText);
        commandRequest4.description = AppHelper.getString(R.string.command_function_set_pdop_limit);
        String pdopText = StringFormat.formatWithLocale(locale, " [%.2f]", config2.threshold);
        commandRequest4.description = commandRequest4.description + pdopText;
        CommandRequest commandRequest5 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest4);
        commandRequest5.commandText = StringFormat.formatWithLocale(locale, "SET,GPS.BASE.DELAY_START,%d", config2.maxAngle);
        commandRequest5.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest5.commandText);
        commandRequest5.description = AppHelper.getString(R.string.command_function_set_base_delay_start);
        String delayText = StringFormat.formatWithLocale(locale, " [%d]", config2.maxAngle);
        commandRequest5.description = commandRequest5.description + delayText;
        CommandRequest commandRequest6 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest5);
        commandRequest6.commandText = StringFormat.formatWithLocale(locale, "SET,GPS.BASE.SITE_ID,%s", config2.code);
        commandRequest6.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest6.commandText);
        commandRequest6.description = AppHelper.getString(R.string.command_function_set_base_id);
        String siteText = StringFormat.formatWithLocale(locale, " [%s]", config2.code);
        commandRequest6.description = commandRequest6.description + siteText;
        this.messageList.add(commandRequest6);
        String autoStart;
        // enabled maps to AUTO_BASE YES, and anything else maps to NO. The bracketed suffix
        // repeats the same word.
        if (config2.enabled) {
            autoStart = "YES";
        } else {
            autoStart = "NO";
        }
        CommandRequest commandRequest7 = new CommandRequest();
        commandRequest7.commandText = StringFormat.formatWithLocale(locale, "SET,GPS.BASE.AUTO_BASE,%s", autoStart);
        commandRequest7.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest7.commandText);
        commandRequest7.description = AppHelper.getString(R.string.command_function_set_base_auto_start);
        String autoStartText = StringFormat.formatWithLocale(locale, " [%s]", autoStart);
        commandRequest7.description = commandRequest7.description + autoStartText;
        CommandRequest commandRequest8 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest7);
        commandRequest8.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.STARTBASE");
        commandRequest8.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest8.commandText);
        commandRequest8.description = AppHelper.getString(R.string.command_function_set_base_start);
        CommandRequest commandRequest9 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest8);
        // The RTK status query expects the literal text "NAK" rather than an echoed OK.
        // buildPollRequest does the same after stopping the base.
        commandRequest9.commandText = StringFormat.formatWithLocale(locale, "GET,DEVICE.RTK.STATUS");
        commandRequest9.expectedResponse = "NAK";
        commandRequest9.description = AppHelper.getString(R.string.command_function_get_rtk_state);
        this.messageList.add(commandRequest9);
        // isBase=true makes buildSetup choose TCP_CLIENT for PPP and skip the relay, L-band and
        // ARTK steps. clear=false keeps it from adding its own GETALL, leaving the single one at
        // the end of this method.
        buildSetup(deviceType, connectionType, dataLink, false, true);
        addGnssSystemCommands(algorithm, false);
        // This uses the key LBAND.ENABLE with NO, while addLbandCommand uses SYSTEM.LBAND.ENABLE
        // with ENABLE or DISABLE. A base with L-band support therefore always gets this off
        // request.
        if (ReceiverBase.ensureInstance().isLbandActive()) {
            CommandRequest commandRequest10 = new CommandRequest();
            commandRequest10.commandText = StringFormat.formatWithLocale(locale, "SET,LBAND.ENABLE,%s", "NO");
            commandRequest10.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest10.commandText);
            commandRequest10.description = AppHelper.getString(R.string.command_function_set_used_lband);
            String lbandText = StringFormat.format(" [%s]", "NO");
            commandRequest10.description = commandRequest10.description + lbandText;
            this.messageList.add(commandRequest10);
        }
        // Base recording uses defaults.timeoutMs, defaults.deviceCode and defaults.threshold, and
        // always turns auto recording on.
        if (connection.useProxy) {
            CommandRequest commandRequest10 = new CommandRequest();
            // The recording interval here comes from defaults.timeoutMs. The point name, PDOP
            // limit and auto-record request below complete the base recording block.
            int interval = defaults.timeoutMs;
            String intervalText;
            // Converts the interval to the receiver's text. 200 gives 1000/200 = "5Hz", and 300
            // gives 3 by integer division, so "3Hz". 5000 gives "5S" and 1500 gives "1S". Exactly
            // 1000, or 10 and below, falls to "1Hz". The lower bound also keeps 1000/interval from
            // dividing by zero.
            if (interval < 1000 && interval > 10) {
                intervalText = StringFormat.formatWithLocale(locale, "%dHz", 1000 / interval);
            } else if (interval > 1000) {
                intervalText = StringFormat.formatWithLocale(locale, "%dS", interval / 1000);
            } else {
                intervalText = "1Hz";
            }
            commandRequest10.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.RECORD.INTERVAL,%s", intervalText);
            commandRequest10.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest10.commandText);
            commandRequest10.description = AppHelper.getString(R.string.command_function_set_record_interval);
            String intervalDescription = StringFormat.formatWithLocale(locale, " [%s]", intervalText);
            commandRequest10.description = commandRequest10.description + intervalDescription;
            CommandRequest commandRequest11 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest10);
            // The point name is defaults.deviceCode. Its description reuses the base ID string
            // and, unlike its neighbours, carries no bracketed value.
            commandRequest11.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.RECORD.POINTNAME,%s", defaults.deviceCode);
            commandRequest11.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest11.commandText);
            commandRequest11.description = AppHelper.getString(R.string.command_function_set_base_id);
            CommandRequest commandRequest12 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest11);
            commandRequest12.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.RECORD.PDOP_THRESHOLD,%.2f", defaults.threshold);
            commandRequest12.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest12.commandText);
            commandRequest12.description = AppHelper.getString(R.string.command_function_set_pdop_limit);
            String recordPdopText = StringFormat.formatWithLocale(locale, " [%.2f]", defaults.threshold);
            commandRequest12.description = commandRequest12.description + recordPdopText;
            CommandRequest commandRequest13 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest12);
            commandRequest13.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.RECORD.AUTO_REC,%s", "YES");
            commandRequest13.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest13.commandText);
            commandRequest13.description = AppHelper.getString(R.string.command_function_set_auto_record);
            String autoRecordText = StringFormat.formatWithLocale(locale, " [%s]", "YES");
            commandRequest13.description = commandRequest13.description + autoRecordText;
            this.messageList.add(commandRequest13);
        }
        // The closing GETALL is queued after everything above, including the recording block when
        // present.
        buildReplies(deviceType, connectionType, false);
        return this.messageList;
    }

    /**
     * Turns the data-link mode into receiver settings. It queues the current-net choice, then the
     * network block (through buildChannelRequest), the radio block and the external serial block
     * as selected, then L-band and ARTK settings for a rover. It also resets a shared satellite
     * counter and notifies ReceiverBase. It adds GETALL only when clear is true, so nested calls
     * from the base and rover builders leave that to their caller.
     */
    @Override
    public ArrayList<Command> buildSetup(GpsDeviceType deviceType, ConnectionType connectionType, Config2 dataLink, boolean clear, boolean isBase) {
        if (clear) {
            this.messageList.clear();
        }
        // The switch works on the enum's ordinal, so reordering the DataSourceType constants
        // changes which branch a mode takes. Ordinal 1 is network over GPRS; 2 is radio only; 3 is
        // external only; 5 is network plus radio or external depending on the model. Every other
        // ordinal enables nothing and leaves "WAN".
        int ordinal = dataLink.getMode().ordinal();
        String currentNet = "WAN";
        boolean useNetwork;
        boolean useRadio;
        boolean useExternal;
        switch (ordinal) {
            case 1:
                // On ordinal 1, a rover also turns the radio on when dataLink.ntrip.autoReconnect
                // is set and relay is supported. A base never does, because isBase short-circuits
                // the test.
                useRadio = !isBase && dataLink.ntrip.autoReconnect && ReceiverBase.ensureInstance().isRelayEnabled();
                currentNet = "GPRS";
                useNetwork = true;
                useExternal = false;
                break;
            case 2:
                useRadio = true;
                useNetwork = false;
                useExternal = false;
                break;
            case 3:
                useNetwork = false;
                useRadio = false;
                useExternal = true;
                break;
            case 5:
                // On ordinal 5, the model string picks radio when it contains either of the two
                // checked substrings, and the external port otherwise. currentNet stays "WAN" in
                // both cases, since only ordinal 1 sets "GPRS".
                if (!ReceiverBase.ensureInstance().deviceInfo.model.contains("S6") && !ReceiverBase.ensureInstance().deviceInfo.model.contains("G99")) {
                    useRadio = false;
                    useExternal = true;
                } else {
                    useRadio = true;
                    useExternal = false;
                }
                useNetwork = true;
                break;
            default:
                useRadio = false;
                useNetwork = false;
                useExternal = false;
                break;
        }
        // The CURRENT_NET request is queued first in every mode, ahead of any network, radio or
        // external block.
        CommandRequest commandRequest = new CommandRequest();
        Locale locale = Locale.ENGLISH;
        commandRequest.commandText = StringFormat.formatWithLocale(locale, "SET,NETWORK.CURRENT_NET,%s", currentNet);
        commandRequest.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest.commandText);
        commandRequest.description = AppHelper.getString(R.string.command_function_set_cur_dataLink);
        String currentNetText = StringFormat.formatWithLocale(locale, " [%s]", currentNet);
        commandRequest.description = commandRequest.description + currentNetText;
        this.messageList.add(commandRequest);
        if (useNetwork) {
            // setDataLink=false keeps buildChannelRequest from restarting the list or switching
            // the data link. It also gives that method's reconnect request the shorter setting of
            // 5 with 9 retries.
            buildChannelRequest(deviceType, connectionType, dataLink.ntrip, false, isBase);
        }
        if (useRadio) {
            TrackingParams radio = dataLink.rtcm;
            CommandRequest commandRequest2 = new CommandRequest();
            // Before the radio port is enabled and set to RTK_IN, the NTRIP client and then GPRS
            // are switched off, in that order. All four requests are chained through
            // addAndCreateResult.
            commandRequest2.commandText = "SET,PORTS.NTRIP_CLIENT.ENABLE,NO";
            commandRequest2.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", "SET,PORTS.NTRIP_CLIENT.ENABLE,NO");
            commandRequest2.description = AppHelper.getString(R.string.command_function_set_radio_on);
            CommandRequest commandRequest3 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest2);
            commandRequest3.commandText = "SET,NETWORK.GPRS.ENABLE,NO";
            commandRequest3.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", "SET,NETWORK.GPRS.ENABLE,NO");
            commandRequest3.description = AppHelper.getString(R.string.command_function_set_radio_on);
            CommandRequest commandRequest4 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest3);
            commandRequest4.commandText = "SET,PORTS.RADIO.ENABLE,YES";
            commandRequest4.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", "SET,PORTS.RADIO.ENABLE,YES");
            commandRequest4.description = AppHelper.getString(R.string.command_function_set_radio_on);
            CommandRequest commandRequest5 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest4);
            commandRequest5.commandText = "SET,PORTS.RADIO.FUNCTION,RTK_IN";
            commandRequest5.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", "SET,PORTS.RADIO.FUNCTION,RTK_IN");
            commandRequest5.description = AppHelper.getString(R.string.command_function_set_radio_mode);
            this.messageList.add(commandRequest5);
            // The frequency table is sent only when retryCount equals 8; the same field is later
            // sent as RADIO.CHANNEL. Values are joined with "|" at three decimals, so {457.05,
            // 458.05} gives "SET,RADIO.FREQUENCY,457.050|458.050". An empty array sends an empty
            // value.
            if (radio.retryCount == 8) {
                String frequencies = "";
                // A "|" is added before every entry except the first, so the joined string never
                // starts or ends with a separator.
                for (int i = 0; i < radio.frequencies.length; i++) {
                    if (i != 0) {
                        frequencies = StringUtils.concat(frequencies, "|");
                    }
                    StringBuilder builder = new StringBuilder().append(frequencies);
                    frequencies = LocalizedFormat.appendFormat(Locale.ENGLISH, "%.3f", new Object[]{radio.frequencies[i]}, builder);
                }
                CommandRequest commandRequest6 = new CommandRequest();
                Locale locale1 = Locale.ENGLISH;
                commandRequest6.commandText = StringFormat.formatWithLocale(locale1, "SET,RADIO.FREQUENCY,%s", frequencies);
                commandRequest6.expectedResponse = StringFormat.formatWithLocale(locale1, "@GNSS,%s,OK", commandRequest6.commandText);
                commandRequest6.description = AppHelper.getString(R.string.command_function_set_radio_frequency);
                StringBuilder builder = new StringBuilder().append(commandRequest6.description);
                commandRequest6.description = LocalizedFormat.appendFormat(locale1, " [%s]", new Object[]{frequencies}, builder);
                this.messageList.add(commandRequest6);
            }
            CommandRequest commandRequest6 = new CommandRequest();
            Locale locale1 = Locale.ENGLISH;
            // RADIO.MODE carries the protocol index and uses a longer wait: interval 10 with 30
            // retries. The description appends a label chosen by that index: 0 to 12 are named and
            // anything else gives "<Unknown>", attached with no space.
            commandRequest6.commandText = StringFormat.formatWithLocale(locale1, "SET,RADIO.MODE,%d", radio.channel);
            commandRequest6.expectedResponse = StringFormat.formatWithLocale(locale1, "@GNSS,%s,OK", commandRequest6.commandText);
            commandRequest6.resendInterval = 10;
            commandRequest6.retriesLeft = 30;
            commandRequest6.description = AppHelper.getString(R.string.command_function_set_radio_mode);
            String protocolName;
            switch (radio.channel) {
                case 0:
                    protocolName = "<SATEL>";
                    break;
                case 1:
                    protocolName = "<PCC-4FSK>";
                    break;
                case 2:
                    protocolName = "<PCC-GMSK>";
                    break;
                case 3:
                    protocolName = "<TrimTalk 450S(T)>";
                    break;
                case 4:
                    protocolName = "<SOUTH>";
                    break;
                case 5:
                    protocolName = "<TrimTalk 450S(P)>";
                    break;
                case 6:
                    protocolName = "<HiTarget 9600>";
                    break;
                case 7:
                    protocolName = "<HiTarget 19200>";
                    break;
                case 8:
                    protocolName = "<TrimMark II>";
                    break;
                case 9:
                    protocolName = "<TrimMark III>";
                    break;
                case 10:
                    protocolName = "<South 19200>";
                    break;
                case 11:
                    protocolName = "<TrimTalk1>";
                    break;
                case 12:
                    protocolName = "<PC5>";
                    break;
                default:
                    protocolName = "<Unknown>";
                    break;
            }
            commandRequest6.description = commandRequest6.description + protocolName;
            CommandRequest commandRequest7 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest6);
            // High and Medium both send HIGH, while Low and any other value send LOW. The
            // description test repeats this rule and adds "[HIGH]" or "[LOW]" after a space.
            RateOption power = radio.priority;
            RateOption high = RateOption.High;
            if (power != high && power != RateOption.Medium) {
                commandRequest7.commandText = "SET,RADIO.POWER,LOW";
            } else {
                commandRequest7.commandText = "SET,RADIO.POWER,HIGH";
            }
            commandRequest7.expectedResponse = StringFormat.formatWithLocale(locale1, "@GNSS,%s,OK", commandRequest7.commandText);
            commandRequest7.description = AppHelper.getString(R.string.command_function_set_radio_power);
            RateOption powerForText = radio.priority;
            String powerText = powerForText != high && powerForText != RateOption.Medium ? "[LOW]" : "[HIGH]";
            commandRequest7.description = commandRequest7.description + " " + powerText;
            CommandRequest commandRequest8 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest7);
            // The channel number comes from retryCount, so 3 gives "SET,RADIO.CHANNEL,3" and the
            // description suffix " [3]".
            commandRequest8.commandText = StringFormat.formatWithLocale(locale1, "SET,RADIO.CHANNEL,%d", radio.retryCount);
            commandRequest8.expectedResponse = StringFormat.formatWithLocale(locale1, "@GNSS,%s,OK", commandRequest8.commandText);
            commandRequest8.description = AppHelper.getString(R.string.command_function_set_radio_channel);
            String channelText = StringFormat.formatWithLocale(locale1, " [%d]", radio.retryCount);
            commandRequest8.description = commandRequest8.description + channelText;
            this.messageList.add(commandRequest8);
        }
        if (useExternal) {
            // The external link gets only its baud rate, so 115200 gives
            // "SET,EXTERNAL.BAUD,115200".
            SerialConfig external = dataLink.serial;
            CommandRequest commandRequest2 = new CommandRequest();
            Locale locale1 = Locale.ENGLISH;
            commandRequest2.commandText = StringFormat.formatWithLocale(locale1, "SET,EXTERNAL.BAUD,%d", external.baudRate);
            commandRequest2.expectedResponse = StringFormat.formatWithLocale(locale1, "@GNSS,%s,OK", commandRequest2.commandText);
            commandRequest2.description = AppHelper.getString(R.string.command_function_set_ext_band);
            String baudText = StringFormat.formatWithLocale(locale1, " [%d]", external.baudRate);
            commandRequest2.description = commandRequest2.description + baudText;
            this.messageList.add(commandRequest2);
        }
        // This static counter on SatelliteDataFragment is reset to zero on every call, base or
        // rover, before the L-band decision below. Any other reader of the counter sees zero after
        // a setup.
        SatelliteDataFragment.lbandSatelliteCount = 0;
        if (!isBase) {
            boolean lbandEnabled;
            // For a rover with L-band support, zones 0, 1 and 2 select fixed frequencies, and any
            // other zone gives -1, which switches to the AUTO form. For example, zone 1 gives
            // SET,GPS.COMMAND,"$JFREQ,1545855,600" and zone 5 gives
            // SET,GPS.COMMAND,"$JFREQ,AUTO,600".
            if (ReceiverBase.ensureInstance().isLbandActive()) {
                int satellite = SystemConfig.getInstance().getAtlasLbandZone();
                int frequency;
                if (satellite == 0) {
                    frequency = 1545905;
                } else if (satellite == 1) {
                    frequency = 1545855;
                } else if (satellite == 2) {
                    frequency = 1545915;
                } else {
                    frequency = -1;
                }
                CommandRequest commandRequest2 = new CommandRequest();
                if (frequency > 0) {
                    commandRequest2.commandText = String.format(Locale.ENGLISH, "SET,GPS.COMMAND,\"$JFREQ,%d,%d\"", Integer.valueOf(frequency),
                            Integer.valueOf(600));
                } else {
                    commandRequest2.commandText = String.format(Locale.ENGLISH, "SET,GPS.COMMAND,\"$JFREQ,AUTO,%d\"", Integer.valueOf(600));
                }
                Locale locale1 = Locale.ENGLISH;
                commandRequest2.expectedResponse = StringFormat.formatWithLocale(locale1, "@GNSS,%s,OK", commandRequest2.commandText);
                commandRequest2.description = AppHelper.getString(R.string.command_function_set_fxed_life);
                CommandRequest commandRequest3 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest2);
                // $JSAVE is queued right after $JFREQ. Both are wrapped in GPS.COMMAND with the
                // inner text in double quotes, and their expected replies echo the quotes too.
                commandRequest3.commandText = "SET,GPS.COMMAND,\"$JSAVE\"";
                commandRequest3.expectedResponse = StringFormat.formatWithLocale(locale1, "@GNSS,%s,OK", "SET,GPS.COMMAND,\"$JSAVE\"");
                commandRequest3.description = AppHelper.getString(R.string.command_function_set_fxed_life);
                this.messageList.add(commandRequest3);
                // L-band itself is enabled only in LBand_6 mode; every other mode sends the
                // DISABLE form. The flag set here decides whether the ARTK block below runs.
                if (dataLink.getMode() == DataSourceType.LBand_6) {
                    addLbandCommand(true);
                    lbandEnabled = true;
                } else {
                    addLbandCommand(false);
                    lbandEnabled = false;
                }
            } else {
                lbandEnabled = false;
            }
            // ARTK is set only when L-band was not enabled in this call and ReceiverBase reports
            // ARTK available, so a rover in LBand_6 mode gets no ARTK requests. The state follows
            // dataLink.logEnabled: true gives ENABLE.
            if (!lbandEnabled && ReceiverBase.ensureInstance().isArtkOk()) {
                CommandRequest commandRequest2 = new CommandRequest();
                String artkState;
                if (dataLink.logEnabled) {
                    artkState = "ENABLE";
                } else {
                    artkState = "DISABLE";
                }
                Locale locale1 = Locale.ENGLISH;
                commandRequest2.commandText = StringFormat.formatWithLocale(locale1, "SET,GPS.ARTK,%s", artkState);
                commandRequest2.expectedResponse = StringFormat.formatWithLocale(locale1, "@GNSS,%s,OK", commandRequest2.commandText);
                commandRequest2.description = AppHelper.getString(R.string.command_function_set_fxed_life);
                String artkText = StringFormat.format(" [%s]", artkState);
                commandRequest2.description = commandRequest2.description + artkText;
                this.messageList.add(commandRequest2);
                // The age sent is the configured timeout minus one, so timeout 10 gives
                // SET,GPS.COMMAND,"$JAGE,9", with a trailing comma after the closing quote. The
                // expected reply repeats that comma, since it is built from the same text.
                int age = ArtkConfig.getInstance().getTimeout();
                CommandRequest commandRequest3 = new CommandRequest();
                commandRequest3.commandText = StringFormat.format("SET,GPS.COMMAND,\"$JAGE,%d\",", age - 1);
                commandRequest3.expectedResponse = StringFormat.formatWithLocale(locale1, "@GNSS,%s,OK", commandRequest3.commandText);
                commandRequest3.description = AppHelper.getString(R.string.command_function_set_fxed_life);
                this.messageList.add(commandRequest3);
            }
        }
        // This notification runs after the list is built, on every path, including nested calls
        // from the base and rover builders.
        ReceiverBase.ensureInstance().onDataLinkChanged();
        // GETALL is added here only for a standalone call with clear=true.
        if (clear) {
            buildReplies(deviceType, connectionType, false);
        }
        return this.messageList;
    }

    /**
     * Acts only when setDataLink is true. The list then takes its request from
     * clearAndCreateResult and holds the switch of the data link to BLUE. With false, the list is
     * returned untouched.
     */
    @Override
    public ArrayList<Command> buildReset(GpsDeviceType deviceType, ConnectionType connectionType, boolean setDataLink) {
        if (setDataLink) {
            CommandRequest commandRequest = ClearingResultFactory.clearAndCreateResult(this.messageList);
            commandRequest.commandText = "SET,DEVICE.CUR_DATALINK,BLUE";
            commandRequest.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", "SET,DEVICE.CUR_DATALINK,BLUE");
            commandRequest.description = AppHelper.getString(R.string.command_function_set_cur_dataLink_blue);
            this.messageList.add(commandRequest);
        }
        return this.messageList;
    }

    /**
     * Builds the network correction sequence. It covers an optional data-link switch, disconnect,
     * network mode, optional current network, Wi-Fi or APN credentials, address, port, mountpoint
     * and login by mode, GGA upload, auto-connect, optional relay, and a reconnect last. The casts
     * expect network.clientInfo.second to be a CentroidAccumulator (address in sum, port in
     * count). They expect clientInfo.third to be a DualSlot of user and password for the modes
     * that read it.
     */
    @Override
    public ArrayList<Command> buildChannelRequest(GpsDeviceType deviceType, ConnectionType connectionType, ConnectionSettings network, boolean setDataLink, boolean isBase) {
        if (setDataLink) {
            CommandRequest commandRequest = ClearingResultFactory.clearAndCreateResult(this.messageList);
            commandRequest.commandText = "SET,DEVICE.CUR_DATALINK,NETWORK";
            commandRequest.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", "SET,DEVICE.CUR_DATALINK,NETWORK");
            commandRequest.description = AppHelper.getString(R.string.command_function_set_cur_dataLink_network);
            this.messageList.add(commandRequest);
        }
        CommandRequest commandRequest = new CommandRequest();
        // DISCONNECT here and RECONNECT at the end bracket the whole sequence, so every mode,
        // address and credential change is queued between them.
        commandRequest.commandText = "SET,NETWORK.DISCONNECT";
        Locale locale = Locale.ENGLISH;
        commandRequest.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", "SET,NETWORK.DISCONNECT");
        commandRequest.description = AppHelper.getString(R.string.command_function_set_disconnect_network);
        this.messageList.add(commandRequest);
        // The mapping is: NTRIP_3 gives NTRIP, and PPP_2 gives TCP_CLIENT for a base and PPP for a
        // rover. GSM_1 gives CSD, Custom_4 CUSTOM, ZHD_5 CUSTOM2, Huace_6 CUSTOM3 and TCPServer_7
        // TCP_SERVER. Any other value falls back to NTRIP.
        CorrectionProtocol mode = network.type;
        CorrectionProtocol ntrip = CorrectionProtocol.NTRIP_3;
        String modeName = "NTRIP";
        if (mode != ntrip) {
            if (mode == CorrectionProtocol.PPP_2) {
                if (isBase) {
                    modeName = "TCP_CLIENT";
                } else {
                    modeName = "PPP";
                }
            } else if (mode == CorrectionProtocol.GSM_1) {
                modeName = "CSD";
            } else if (mode == CorrectionProtocol.Custom_4) {
                modeName = "CUSTOM";
            } else if (mode == CorrectionProtocol.ZHD_5) {
                modeName = "CUSTOM2";
            } else if (mode == CorrectionProtocol.Huace_6) {
                modeName = "CUSTOM3";
            } else if (mode == CorrectionProtocol.TCPServer_7) {
                modeName = "TCP_SERVER";
            }
        }
        CommandRequest commandRequest2 = new CommandRequest();
        commandRequest2.commandText = StringFormat.formatWithLocale(locale, "SET,NETWORK.MODE,%s", modeName);
        commandRequest2.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest2.commandText);
        commandRequest2.description = AppHelper.getString(R.string.command_function_set_network_mode);
        String modeText = StringFormat.formatWithLocale(locale, " [%s]", modeName);
        commandRequest2.description = commandRequest2.description + modeText;
        this.messageList.add(commandRequest2);
        // The test is on network.port being non-empty, while the value sent is network.host. For
        // example, host "WIFI" gives "SET,DEVICE.CUR_NETWORK,WIFI". A null port throws
        // NullPointerException here.
        if (network.port.length() > 0) {
            CommandRequest commandRequest3 = new CommandRequest();
            commandRequest3.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.CUR_NETWORK,%s", network.host);
            commandRequest3.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest3.commandText);
            commandRequest3.description = AppHelper.getString(R.string.string_setting_network_mode);
            String networkText = StringFormat.formatWithLocale(locale, " [%s]", network.host);
            commandRequest3.description = commandRequest3.description + networkText;
            this.messageList.add(commandRequest3);
        }
        // "WIFI" must match exactly, case included. Any user other than CLIENT or CLIENTAP is
        // overwritten with CLIENT in the caller's PeerConfig, so the change persists after the
        // call. buildTripleRequest then receives host as SSID, port as password and user as mode,
        // with clear=false, so it adds no GETALL.
        if (network.host.equals("WIFI")) {
            if (!network.masterConfig.user.equals("CLIENT") && !network.masterConfig.user.equals("CLIENTAP")) {
                network.masterConfig.user = "CLIENT";
            }
            PeerConfig wifi = network.masterConfig;
            buildTripleRequest(deviceType, connectionType, false, wifi.host, wifi.port, wifi.user);
        } else {
            // On the APN path, a null user or password is replaced with "" inside the caller's
            // ApnInfo before formatting, so those fields stay empty strings afterwards. Here
            // first, second and third are read as plain Strings, unlike clientInfo below.
            ApnInfo apn = network.userInfo;
            CommandRequest commandRequest3 = new CommandRequest();
            commandRequest3.commandText = StringFormat.formatWithLocale(locale, "SET,NETWORK.GPRS.APN,%s", (String) apn.first);
            commandRequest3.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest3.commandText);
            commandRequest3.description = AppHelper.getString(R.string.command_function_set_apn_name);
            String apnText = StringFormat.formatWithLocale(locale, " [%s]", (String) apn.first);
            commandRequest3.description = commandRequest3.description + apnText;
            CommandRequest commandRequest4 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest3);
            if (apn.second == null) {
                apn.second = "";
            }
            commandRequest4.commandText = StringFormat.formatWithLocale(locale, "SET,NETWORK.GPRS.USER,%s", (String) apn.second);
            commandRequest4.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest4.commandText);
            commandRequest4.description = AppHelper.getString(R.string.command_function_set_apn_user);
            String user = (String) apn.second;
            // An empty user is shown as " [NULL]" in the description. After the replacement above,
            // null can no longer reach this test. The password request that follows shows no value
            // in its description.
            String userText = user != null && !user.isEmpty() ? StringFormat.formatWithLocale(locale, " [%s]", (String) apn.second) : " [NULL]";
            commandRequest4.description = commandRequest4.description + userText;
            CommandRequest commandRequest5 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest4);
            if (apn.third == null) {
                apn.third = "";
            }
            commandRequest5.commandText = StringFormat.formatWithLocale(locale, "SET,NETWORK.GPRS.PASS,%s", (String) apn.third);
            commandRequest5.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest5.commandText);
            commandRequest5.description = AppHelper.getString(R.string.command_function_set_apn_password);
            this.messageList.add(commandRequest5);
        }
        // TCP_SERVER sends no address. The port below is sent in every mode, so
        // network.clientInfo.second must hold a HostAddress in all modes.
        if (network.type != CorrectionProtocol.TCPServer_7) {
            CommandRequest commandRequest3 = new CommandRequest();
            // The sum of clientInfo.second is the address String; its count supplies the port just
            // below.
            commandRequest3.commandText = StringFormat.formatWithLocale(locale, "SET,NETWORK.ADDR,%s", (String) ((CentroidAccumulator) network.clientInfo.second).sum);
            commandRequest3.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest3.commandText);
            commandRequest3.description = AppHelper.getString(R.string.command_function_set_cors_address);
            String addressText = StringFormat.formatWithLocale(locale, " [%s]", (String) ((CentroidAccumulator) network.clientInfo.second).sum);
            commandRequest3.description = commandRequest3.description + addressText;
            this.messageList.add(commandRequest3);
        }
        CommandRequest commandRequest3 = new CommandRequest();
        // The port is sent in every mode through %d on count, so 2101 gives
        // "SET,NETWORK.PORT,2101".
        commandRequest3.commandText = StringFormat.formatWithLocale(locale, "SET,NETWORK.PORT,%d", ((CentroidAccumulator) network.clientInfo.second).count);
        commandRequest3.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest3.commandText);
        commandRequest3.description = AppHelper.getString(R.string.command_function_set_cors_port);
        String portText = StringFormat.formatWithLocale(locale, " [%d]", ((CentroidAccumulator) network.clientInfo.second).count);
        commandRequest3.description = commandRequest3.description + portText;
        this.messageList.add(commandRequest3);
        CorrectionProtocol serverMode = network.type;
        // NTRIP and Custom_4 send the mountpoint from clientInfo.first and "user|pass" from the
        // DualSlot. ZHD_5 sends the mountpoint as a group plus only the DualSlot's first value.
        // Huace_6 sends just the mountpoint, and every other mode sends neither. For example,
        // NTRIP with first "MP1" and {u, p} gives "SET,NETWORK.MOUNTPOINT,MP1" then
        // "SET,NETWORK.MOUNTPOINTUSERPASS,u|p".
        if (serverMode != ntrip && serverMode != CorrectionProtocol.Custom_4) {
            if (serverMode == CorrectionProtocol.ZHD_5) {
                CommandRequest commandRequest4 = new CommandRequest();
                commandRequest4.commandText = StringFormat.formatWithLocale(locale, "SET,NETWORK.MOUNTPOINT,%s", (String) network.clientInfo.first);
                commandRequest4.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest4.commandText);
                commandRequest4.description = AppHelper.getString(R.string.command_function_set_cors_group);
                String groupText = StringFormat.formatWithLocale(locale, " [%s]", (String) network.clientInfo.first);
                commandRequest4.description = commandRequest4.description + groupText;
                CommandRequest commandRequest5 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest4);
                commandRequest5.commandText = StringFormat.formatWithLocale(locale, "SET,NETWORK.MOUNTPOINTUSERPASS,%s",
                        StringFormat.formatWithLocale(locale, "%s", (String) ((DualSlot) network.clientInfo.third).first));
                commandRequest5.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest5.commandText);
                commandRequest5.description = AppHelper.getString(R.string.command_function_set_cors_group_small);
                String smallGroupText = StringFormat.formatWithLocale(locale, " [%s]", (String) ((DualSlot) network.clientInfo.third).first);
                commandRequest5.description = commandRequest5.description + smallGroupText;
                this.messageList.add(commandRequest5);
            } else if (serverMode == CorrectionProtocol.Huace_6) {
                CommandRequest commandRequest4 = new CommandRequest();
                commandRequest4.commandText = StringFormat.formatWithLocale(locale, "SET,NETWORK.MOUNTPOINT,%s", (String) network.clientInfo.first);
                commandRequest4.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest4.commandText);
                commandRequest4.description = AppHelper.getString(R.string.command_function_set_cors_mountpoint);
                String mountpointText = StringFormat.formatWithLocale(locale, " [%s]", (String) network.clientInfo.first);
                commandRequest4.description = commandRequest4.description + mountpointText;
                this.messageList.add(commandRequest4);
            }
        } else {
            CommandRequest commandRequest4 = new CommandRequest();
            commandRequest4.commandText = StringFormat.formatWithLocale(locale, "SET,NETWORK.MOUNTPOINT,%s", (String) network.clientInfo.first);
            commandRequest4.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest4.commandText);
            commandRequest4.description = AppHelper.getString(R.string.command_function_set_cors_mountpoint);
            String mountpointText = StringFormat.formatWithLocale(locale, " [%s]", (String) network.clientInfo.first);
            commandRequest4.description = commandRequest4.description + mountpointText;
            CommandRequest commandRequest5 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest4);
            DualSlot credentials = (DualSlot) network.clientInfo.third;
            Object[] userPass = {(String) credentials.first, (String) credentials.second};
            commandRequest5.commandText = StringFormat.formatWithLocale(locale, "SET,NETWORK.MOUNTPOINTUSERPASS,%s", StringFormat.formatWithLocale(locale, "%s|%s", userPass));
            commandRequest5.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest5.commandText);
            commandRequest5.description = AppHelper.getString(R.string.command_function_set_cors_user);
            String userText = StringFormat.formatWithLocale(locale, " [%s]", (String) ((DualSlot) network.clientInfo.third).first);
            commandRequest5.description = commandRequest5.description + userText;
            this.messageList.add(commandRequest5);
        }
        CommandRequest commandRequest4 = new CommandRequest();
        // The GGA upload value is network.retryCount, sent through %d. Auto-connect below follows
        // network.useTls, giving YES when it is true and NO otherwise.
        commandRequest4.commandText = StringFormat.formatWithLocale(locale, "SET,NETWORK.UPLOADGGA,%d", network.retryCount);
        commandRequest4.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest4.commandText);
        commandRequest4.description = AppHelper.getString(R.string.command_function_set_upload_gga_interval);
        String ggaText = StringFormat.formatWithLocale(locale, " [%d]", network.retryCount);
        commandRequest4.description = commandRequest4.description + ggaText;
        this.messageList.add(commandRequest4);
        String autoConnect;
        if (network.useTls) {
            autoConnect = "YES";
        } else {
            autoConnect = "NO";
        }
        CommandRequest commandRequest5 = new CommandRequest();
        commandRequest5.commandText = StringFormat.formatWithLocale(locale, "SET,NETWORK.AUTO_CONNECT,%s", autoConnect);
        commandRequest5.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest5.commandText);
        commandRequest5.description = AppHelper.getString(R.string.command_function_set_auto_connect);
        String autoConnectText = StringFormat.formatWithLocale(locale, " [%s]", autoConnect);
        commandRequest5.description = commandRequest5.description + autoConnectText;
        this.messageList.add(commandRequest5);
        // The relay is set only for a rover on a receiver with relay support; autoReconnect
        // chooses ENABLE or DISABLE. A base never queues this request.
        if (!isBase && ReceiverBase.ensureInstance().isRelayEnabled()) {
            String relayState;
            if (network.autoReconnect) {
                relayState = "ENABLE";
            } else {
                relayState = "DISABLE";
            }
            CommandRequest commandRequest6 = new CommandRequest();
            commandRequest6.commandText = StringFormat.formatWithLocale(locale, "SET,NETWORK.RELAY,%s", relayState);
            commandRequest6.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest6.commandText);
            commandRequest6.description = AppHelper.getString(R.string.Set_NetWork_Relay);
            String relayText = StringFormat.formatWithLocale(locale, " [%s]", relayState);
            commandRequest6.description = commandRequest6.description + relayText;
            this.messageList.add(commandRequest6);
        }
        CommandRequest commandRequest6 = new CommandRequest();
        commandRequest6.commandText = StringFormat.formatWithLocale(locale, "SET,NETWORK.RECONNECT");
        commandRequest6.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest6.commandText);
        // A standalone call with setDataLink true waits longest for the reconnect: interval 30
        // with 60 retries. Nested calls from buildSetup use 5 with 9.
        if (setDataLink) {
            commandRequest6.resendInterval = 30;
            commandRequest6.retriesLeft = 60;
        } else {
            commandRequest6.resendInterval = 5;
            commandRequest6.retriesLeft = 9;
        }
        commandRequest6.description = AppHelper.getString(R.string.command_function_set_reconnect_network);
        this.messageList.add(commandRequest6);
        return this.messageList;
    }

    /**
     * Sends exactly eight frequencies, so radio.frequencies needs at least eight entries or
     * ArrayIndexOutOfBoundsException is thrown, and entries past the eighth are ignored. It then
     * sets RADIO.MODE with the same index labels as buildSetup and appends GETALL. Unlike
     * buildSetup, it sends no power or channel request and does not depend on retryCount.
     */
    @Override
    public ArrayList<Command> buildModeRequest(GpsDeviceType deviceType, ConnectionType connectionType, TrackingParams radio, boolean clear) {
        if (clear) {
            this.messageList.clear();
        }
        CommandRequest commandRequest = new CommandRequest();
        Locale locale = Locale.ENGLISH;
        commandRequest.commandText = StringFormat.formatWithLocale(locale, "SET,RADIO.FREQUENCY,%.3f|%.3f|%.3f|%.3f|%.3f|%.3f|%.3f|%.3f", radio.frequencies[0],
                radio.frequencies[1], radio.frequencies[2], radio.frequencies[3], radio.frequencies[4], radio.frequencies[5], radio.frequencies[6], radio.frequencies[7]);
        commandRequest.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest.commandText);
        // For example, 457.05 in every slot gives "SET,RADIO.FREQUENCY,457.050|457.050|..." with
        // eight values. The request uses resend interval 3 with 9 retries, and the description
        // repeats the same eight values.
        commandRequest.resendInterval = 3;
        commandRequest.retriesLeft = 9;
        commandRequest.description = AppHelper.getString(R.string.command_function_set_radio_frequency);
        String frequencyText = StringFormat.formatWithLocale(locale, " [%.3f|%.3f|%.3f|%.3f|%.3f|%.3f|%.3f|%.3f]", radio.frequencies[0], radio.frequencies[1], radio.frequencies[2],
                radio.frequencies[3], radio.frequencies[4], radio.frequencies[5], radio.frequencies[6], radio.frequencies[7]);
        commandRequest.description = commandRequest.description + frequencyText;
        CommandRequest commandRequest2 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest);
        commandRequest2.commandText = StringFormat.formatWithLocale(locale, "SET,RADIO.MODE,%d", radio.channel);
        commandRequest2.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest2.commandText);
        commandRequest2.description = AppHelper.getString(R.string.command_function_set_radio_mode);
        String protocolName;
        switch (radio.channel) {
            case 0:
                protocolName = "<SATEL>";
                break;
            case 1:
                protocolName = "<PCC-4FSK>";
                break;
            case 2:
                protocolName = "<PCC-GMSK>";
                break;
            case 3:
                protocolName = "<TrimTalk 450S(T)>";
                break;
            case 4:
                protocolName = "<SOUTH>";
                break;
            case 5:
                protocolName = "<TrimTalk 450S(P)>";
                break;
            case 6:
                protocolName = "<HiTarget 9600>";
                break;
            case 7:
                protocolName = "<HiTarget 19200>";
                break;
            case 8:
                protocolName = "<TrimMark II>";
                break;
            case 9:
                protocolName = "<TrimMark III>";
                break;
            case 10:
                protocolName = "<South 19200>";
                break;
            case 11:
                protocolName = "<TrimTalk1>";
                break;
            case 12:
                protocolName = "<PC5>";
                break;
            default:
                protocolName = "<Unknow>";
                break;
        }
        commandRequest2.description = commandRequest2.description + protocolName;
        this.messageList.add(commandRequest2);
        buildReplies(deviceType, connectionType, false);
        return this.messageList;
    }

    /**
     * Sends the registration code as given, as "SET,DEVICE.REGI,<code>", expecting that text
     * echoed with ",OK". Like the other builders without a clear flag, it takes its request from
     * clearAndCreateResult.
     */
    @Override
    public ArrayList<Command> buildTextRequest(GpsDeviceType deviceType, ConnectionType connectionType, String registrationCode) {
        CommandRequest commandRequest = ClearingResultFactory.clearAndCreateResult(this.messageList);
        Locale locale = Locale.ENGLISH;
        commandRequest.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.REGI,%s", registrationCode);
        commandRequest.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest.commandText);
        commandRequest.description = AppHelper.getString(R.string.title_instrument_register);
        this.messageList.add(commandRequest);
        return this.messageList;
    }

    /**
     * Returns the shared list unchanged; neither clear nor the settings are read.
     */
    @Override
    public ArrayList<Command> buildOptionRequest(GpsDeviceType deviceType, ConnectionType connectionType, boolean clear, ConnectionSettings2 auxiliarySettings) {
        return this.messageList;
    }

    /**
     * Builds the rover setup. When clear is true it starts empty, and the antenna writes go out
     * immediately. Recording settings follow when connection.useProxy is set, then system and
     * working mode ROVER, the data link through buildSetup as rover, constellation toggles and
     * GETALL.
     */
    @Override
    public ArrayList<Command> buildExtendedRequest(GpsDeviceType deviceType, boolean clear, ConnectionType connectionType, ConnectionConfig connection, Config2 dataLink, AlgorithmSettings algorithm) {
        if (clear) {
            this.messageList.clear();
        }
        Locale locale = Locale.ENGLISH;
        // Antenna settings are sent directly instead of being queued
        String antennaMeasure = StringFormat.formatWithLocale(locale, "SET,DEVICE.ANT_MEASURE,%d\r\n", 4);
        DeviceManager.getInstance().sendCommand(antennaMeasure);
        // The rover height comes from AntennaConfig, not from the base antenna used in
        // buildFullConfig. It is converted the same way, metres times 1000 truncated, so 2.0009
        // gives 2000.
        String antennaHeight = StringFormat.formatWithLocale(locale, "SET,DEVICE.ANT_HEIGHT,%d\r\n",
                (int) (AntennaConfig.getInstance().getAntennaHeight() * 1000.0));
        DeviceManager.getInstance().sendCommand(antennaHeight);
        if (connection.useProxy) {
            CommandRequest commandRequest = new CommandRequest();
            // Rover recording uses fixed values, a cut-off angle of 0 and a PDOP limit of 36.00.
            // The point name comes from connection.apiKey.
            commandRequest.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.RECORD.CUTANGLE,%d", 0);
            commandRequest.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest.commandText);
            commandRequest.description = AppHelper.getString(R.string.command_function_set_cut_off_angle);
            StringBuilder builder = new StringBuilder().append(commandRequest.description);
            commandRequest.description = LocalizedFormat.appendFormat(locale, " [%d]", new Object[]{0}, builder);
            CommandRequest commandRequest2 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest);
            commandRequest2.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.RECORD.PDOP_THRESHOLD,%.2f", 36.0);
            commandRequest2.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest2.commandText);
            commandRequest2.description = AppHelper.getString(R.string.command_function_set_pdop_limit);
            StringBuilder builder1 = new StringBuilder().append(commandRequest2.description);
            commandRequest2.description = LocalizedFormat.appendFormat(locale, " [%.2f]", new Object[]{36.0}, builder1);
            CommandRequest commandRequest3 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest2);
            commandRequest3.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.RECORD.POINTNAME,%s", connection.apiKey);
            commandRequest3.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest3.commandText);
            commandRequest3.description = AppHelper.getString(R.string.command_function_set_point_name);
            StringBuilder builder2 = new StringBuilder().append(commandRequest3.description);
            commandRequest3.description = LocalizedFormat.appendFormat(locale, " [%s]", new Object[]{connection.apiKey}, builder2);
            this.messageList.add(commandRequest3);
            // The rover takes its interval from connection.intervalMs, with the same
            // conversion: 100 gives "10Hz" and 2000 gives "2S".
            int interval = connection.intervalMs;
            String intervalText;
            if (interval < 1000 && interval > 10) {
                intervalText = StringFormat.formatWithLocale(locale, "%dHz", 1000 / interval);
            } else if (interval > 1000) {
                intervalText = StringFormat.formatWithLocale(locale, "%dS", interval / 1000);
            } else {
                intervalText = "1Hz";
            }
            CommandRequest commandRequest4 = new CommandRequest();
            commandRequest4.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.RECORD.INTERVAL,%s", intervalText);
            commandRequest4.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest4.commandText);
            commandRequest4.description = AppHelper.getString(R.string.command_function_set_record_interval);
            StringBuilder builder3 = new StringBuilder().append(commandRequest4.description);
            commandRequest4.description = LocalizedFormat.appendFormat(locale, " [%s]", new Object[]{intervalText}, builder3);
            this.messageList.add(commandRequest4);
        }
        CommandRequest commandRequest = new CommandRequest();
        // The mode is set twice, as DEVICE.SYS_MODE and as SYSTEM.WORKINGMODE, matching the BASE
        // pair in buildFullConfig.
        commandRequest.commandText = "SET,DEVICE.SYS_MODE,ROVER";
        commandRequest.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", "SET,DEVICE.SYS_MODE,ROVER");
        commandRequest.description = AppHelper.getString(R.string.command_function_set_rover_mode);
        CommandRequest commandRequest2 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest);
        commandRequest2.commandText = "SET,SYSTEM.WORKINGMODE,ROVER";
        commandRequest2.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", "SET,SYSTEM.WORKINGMODE,ROVER");
        commandRequest2.description = AppHelper.getString(R.string.command_function_set_rover_mode);
        this.messageList.add(commandRequest2);
        // With addDiffType=false this call appends nothing, so the rover queue has no DIFF_TYPE
        // request.
        addDiffModeCommands(connection, false, false);
        // isBase=false lets buildSetup add the relay, L-band and ARTK steps where the receiver
        // supports them, and makes PPP map to PPP rather than TCP_CLIENT.
        buildSetup(deviceType, connectionType, dataLink, false, false);
        addGnssSystemCommands(algorithm, false);
        buildReplies(deviceType, connectionType, false);
        return this.messageList;
    }

    /**
     * Writes a sensor parameter between a disable request and an enable request. The first two
     * wait with interval 10 and 30 retries; the enable waits with 5 and 15.
     */
    @Override
    public ArrayList<Command> buildLabelRequest(GpsDeviceType deviceType, ConnectionType connectionType, String parameter, boolean clear) {
        if (clear) {
            this.messageList.clear();
        }
        CommandRequest commandRequest = new CommandRequest();
        commandRequest.commandText = "SET,SENSOR.DISABLE";
        Locale locale = Locale.ENGLISH;
        commandRequest.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", "SET,SENSOR.DISABLE");
        commandRequest.resendInterval = 10;
        commandRequest.retriesLeft = 30;
        commandRequest.description = AppHelper.getString(R.string.prompt_function_sensor_disable);
        CommandRequest commandRequest2 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest);
        // The parameter is inserted with %s exactly as given, and the expected reply echoes it.
        commandRequest2.commandText = StringFormat.formatWithLocale(locale, "SET,SENSOR.PARAMETER,%s", parameter);
        commandRequest2.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest2.commandText);
        commandRequest2.resendInterval = 10;
        commandRequest2.retriesLeft = 30;
        commandRequest2.description = AppHelper.getString(R.string.prompt_function_sensor_setting);
        CommandRequest commandRequest3 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest2);
        commandRequest3.commandText = "SET,SENSOR.ENABLE";
        commandRequest3.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", "SET,SENSOR.ENABLE");
        commandRequest3.resendInterval = 5;
        commandRequest3.retriesLeft = 15;
        commandRequest3.description = AppHelper.getString(R.string.prompt_function_sensor_enable);
        this.messageList.add(commandRequest3);
        return this.messageList;
    }

    /**
     * Builds the static recording setup. It queues system mode STATIC, the cut-off angle from
     * defaults.updateRate, PDOP limit, point name, antenna measure and height, interval and
     * auto-record, then constellation toggles and GETALL. Every request here uses resend interval
     * 3 and 9 retries, except the first, which uses 5. The antenna values are queued here rather
     * than sent directly.
     */
    @Override
    public ArrayList<Command> buildPortRequest(GpsDeviceType deviceType, ConnectionType connectionType, DefaultSettings defaults, AlgorithmSettings algorithm) {
        CommandRequest commandRequest = ClearingResultFactory.clearAndCreateResult(this.messageList);
        commandRequest.commandText = "SET,DEVICE.SYS_MODE,STATIC";
        Locale locale = Locale.ENGLISH;
        commandRequest.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", "SET,DEVICE.SYS_MODE,STATIC");
        commandRequest.resendInterval = 5;
        commandRequest.retriesLeft = 9;
        commandRequest.description = AppHelper.getString(R.string.command_function_set_static_mode_output);
        CommandRequest commandRequest2 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest);
        commandRequest2.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.RECORD.CUTANGLE,%d", defaults.updateRate);
        commandRequest2.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest2.commandText);
        commandRequest2.resendInterval = 3;
        commandRequest2.retriesLeft = 9;
        commandRequest2.description = AppHelper.getString(R.string.command_function_set_cut_off_angle);
        String cutAngleText = StringFormat.formatWithLocale(locale, " [%d]", defaults.updateRate);
        commandRequest2.description = commandRequest2.description + cutAngleText;
        CommandRequest commandRequest3 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest2);
        commandRequest3.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.RECORD.PDOP_THRESHOLD,%.2f", defaults.threshold);
        commandRequest3.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest3.commandText);
        commandRequest3.resendInterval = 3;
        commandRequest3.retriesLeft = 9;
        commandRequest3.description = AppHelper.getString(R.string.command_function_set_pdop_limit);
        String pdopText = StringFormat.formatWithLocale(locale, " [%.2f]", defaults.threshold);
        commandRequest3.description = commandRequest3.description + pdopText;
        CommandRequest commandRequest4 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest3);
        commandRequest4.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.RECORD.POINTNAME,%s", defaults.deviceCode);
        commandRequest4.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest4.commandText);
        commandRequest4.resendInterval = 3;
        commandRequest4.retriesLeft = 9;
        commandRequest4.description = AppHelper.getString(R.string.command_function_set_point_name);
        String pointNameText = StringFormat.formatWithLocale(locale, " [%s]", defaults.deviceCode);
        commandRequest4.description = commandRequest4.description + pointNameText;
        CommandRequest commandRequest5 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest4);
        // ANT_MEASURE is first queued with 4 alone, then queued again further down together with
        // the height.
        commandRequest5.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.ANT_MEASURE,%d", 4);
        commandRequest5.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest5.commandText);
        commandRequest5.resendInterval = 3;
        commandRequest5.retriesLeft = 9;
        commandRequest5.description = AppHelper.getString(R.string.command_function_set_ant_height);
        this.messageList.add(commandRequest5);
        // The height in metres comes from defaults.errorModel.computeError(). A value of 1.5678
        // becomes 1567 by truncation in the command, and "1.568m@ARP" in the description, which
        // rounds to three decimals.
        double antennaHeight = defaults.errorModel.computeError();
        CommandRequest commandRequest6 = new CommandRequest();
        // Antenna height in millimetres
        int antennaHeightMm = (int) (1000.0 * antennaHeight);
        commandRequest6.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.ANT_HEIGHT,%d", antennaHeightMm);
        commandRequest6.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest6.commandText);
        commandRequest6.resendInterval = 3;
        commandRequest6.retriesLeft = 9;
        commandRequest6.description = AppHelper.getString(R.string.command_function_set_ant_height);
        String heightText = StringFormat.formatWithLocale(locale, " [%.3fm@ARP]", antennaHeight);
        commandRequest6.description = commandRequest6.description + heightText;
        CommandRequest commandRequest7 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest6);
        // The height is sent twice: alone as ANT_HEIGHT, and combined as
        // "SET,DEVICE.ANT_MEASURE,4|1567" for the example above.
        commandRequest7.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.ANT_MEASURE,4|%d", antennaHeightMm);
        commandRequest7.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest7.commandText);
        commandRequest7.resendInterval = 3;
        commandRequest7.retriesLeft = 9;
        commandRequest7.description = AppHelper.getString(R.string.command_function_set_ant_measure);
        String measureText = StringFormat.formatWithLocale(locale, " [%.3fm@ARP]", antennaHeight);
        commandRequest7.description = commandRequest7.description + measureText;
        this.messageList.add(commandRequest7);
        int interval = defaults.timeoutMs;
        String intervalText;
        // The interval conversion matches the other builders. 250 gives "4Hz", 999 gives 1000/999
        // = "1Hz", 11 gives "90Hz" and 3000 gives "3S". A value of 0 stays "1Hz" without any
        // division.
        if (interval < 1000 && interval > 10) {
            intervalText = StringFormat.formatWithLocale(locale, "%dHz", 1000 / interval);
        } else if (interval > 1000) {
            intervalText = StringFormat.formatWithLocale(locale, "%dS", interval / 1000);
        } else {
            intervalText = "1Hz";
        }
        CommandRequest commandRequest8 = new CommandRequest();
        commandRequest8.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.RECORD.INTERVAL,%s", intervalText);
        commandRequest8.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest8.commandText);
        commandRequest8.resendInterval = 3;
        commandRequest8.retriesLeft = 9;
        commandRequest8.description = AppHelper.getString(R.string.command_function_set_record_interval);
        String intervalDescription = StringFormat.formatWithLocale(locale, " [%s]", intervalText);
        commandRequest8.description = commandRequest8.description + intervalDescription;
        CommandRequest commandRequest9 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest8);
        // With auto-record on, only AUTO_REC YES is queued. With it off, AUTO_REC NO is followed
        // at once by a STARTRECORD request.
        if (defaults.enabled) {
            commandRequest9.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.RECORD.AUTO_REC,%s", "YES");
            commandRequest9.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest9.commandText);
            commandRequest9.resendInterval = 3;
            commandRequest9.retriesLeft = 9;
            commandRequest9.description = AppHelper.getString(R.string.command_function_set_auto_record);
            String autoRecordText = StringFormat.formatWithLocale(locale, " [%s]", "YES");
            commandRequest9.description = commandRequest9.description + autoRecordText;
            this.messageList.add(commandRequest9);
        } else {
            commandRequest9.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.RECORD.AUTO_REC,%s", "NO");
            commandRequest9.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest9.commandText);
            commandRequest9.resendInterval = 3;
            commandRequest9.retriesLeft = 9;
            commandRequest9.description = AppHelper.getString(R.string.command_function_set_auto_record);
            String autoRecordText = StringFormat.formatWithLocale(locale, " [%s]", "NO");
            commandRequest9.description = commandRequest9.description + autoRecordText;
            CommandRequest commandRequest10 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest9);
            commandRequest10.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.RECORD.STARTRECORD");
            commandRequest10.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest10.commandText);
            commandRequest10.resendInterval = 3;
            commandRequest10.retriesLeft = 9;
            commandRequest10.description = AppHelper.getString(R.string.command_function_set_start_record);
            this.messageList.add(commandRequest10);
        }
        addGnssSystemCommands(algorithm, false);
        buildReplies(deviceType, connectionType, false);
        return this.messageList;
    }

    /**
     * Returns the shared list unchanged.
     */
    @Override
    public ArrayList<Command> buildStatusRequest(GpsDeviceType deviceType, ConnectionType connectionType, boolean clear) {
        return this.messageList;
    }

    /**
     * SSID and password are sent only when the mode is CLIENT or CLIENTAP, compared ignoring case.
     * The mode itself is always sent, so mode "AP" yields only "SET,DEVICE.WIFI.MODE,AP". The
     * password goes into the command text, but the description shows "[****]". GETALL follows only
     * when clear is true.
     */
    @Override
    public ArrayList<Command> buildTripleRequest(GpsDeviceType deviceType, ConnectionType connectionType, boolean clear, String ssid, String password, String mode) {
        if (clear) {
            this.messageList.clear();
        }
        if (mode.equalsIgnoreCase("CLIENT") || mode.equalsIgnoreCase("CLIENTAP")) {
            CommandRequest commandRequest = new CommandRequest();
            Locale locale = Locale.ENGLISH;
            commandRequest.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.WIFI.SSID,%s", ssid);
            commandRequest.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest.commandText);
            commandRequest.description = AppHelper.getString(R.string.command_function_set_wifi_name);
            String ssidText = StringFormat.formatWithLocale(locale, " [%s]", ssid);
            commandRequest.description = commandRequest.description + ssidText;
            CommandRequest commandRequest2 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest);
            commandRequest2.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.WIFI.PASS,%s", password);
            commandRequest2.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest2.commandText);
            commandRequest2.description = AppHelper.getString(R.string.command_function_set_wifi_host_password);
            String maskedPassword = StringFormat.formatWithLocale(locale, "[%s]", "****");
            commandRequest2.description = commandRequest2.description + maskedPassword;
            this.messageList.add(commandRequest2);
        }
        CommandRequest commandRequest = new CommandRequest();
        Locale locale = Locale.ENGLISH;
        commandRequest.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.WIFI.MODE,%s", mode);
        commandRequest.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest.commandText);
        commandRequest.description = AppHelper.getString(R.string.command_function_set_wifi_mode);
        String modeText = StringFormat.formatWithLocale(locale, " [%s]", mode);
        commandRequest.description = commandRequest.description + modeText;
        this.messageList.add(commandRequest);
        if (clear) {
            buildReplies(deviceType, connectionType, false);
        }
        return this.messageList;
    }

    /**
     * Returns the shared list unchanged.
     */
    @Override
    public ArrayList<Command> buildInfoRequest(GpsDeviceType deviceType, ConnectionType connectionType, boolean clear) {
        return this.messageList;
    }

    /**
     * Stops the base, then queries RTK status, expecting "NAK" as buildFullConfig does. The first
     * request comes from clearAndCreateResult, and the status query is added last.
     */
    @Override
    public ArrayList<Command> buildPollRequest(GpsDeviceType deviceType, ConnectionType connectionType) {
        CommandRequest commandRequest = ClearingResultFactory.clearAndCreateResult(this.messageList);
        Locale locale = Locale.ENGLISH;
        commandRequest.commandText = StringFormat.formatWithLocale(locale, "SET,DEVICE.STOPBASE");
        commandRequest.expectedResponse = StringFormat.formatWithLocale(locale, "@GNSS,%s,OK", commandRequest.commandText);
        commandRequest.description = AppHelper.getString(R.string.command_function_set_base_stop);
        CommandRequest commandRequest2 = AddingResultFactory.addAndCreateResult(this.messageList, commandRequest);
        commandRequest2.commandText = StringFormat.formatWithLocale(locale, "GET,DEVICE.RTK.STATUS");
        commandRequest2.expectedResponse = "NAK";
        commandRequest2.description = AppHelper.getString(R.string.command_function_get_rtk_state);
        this.messageList.add(commandRequest2);
        return this.messageList;
    }

    /**
     * Only applies the optional clear; no request is added.
     */
    @Override
    public ArrayList<Command> buildFilterRequest(GpsDeviceType deviceType, ConnectionType connectionType, boolean clear, String str) {
        if (clear) {
            this.messageList.clear();
        }
        return this.messageList;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.BrataniaSC600;
    }

    /**
     * The body is empty, so calling this changes nothing, not even with clear=true.
     */
    @Override
    public void applyConfig(GpsDeviceType deviceType, ConnectionType connectionType, boolean clear) {}
}
