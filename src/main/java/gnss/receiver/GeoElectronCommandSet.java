/*
 * Builds the text command sequences for this receiver family. Each request pairs a command with
 * the reply that confirms it and a localized description. Every builder appends to the inherited
 * messageList and returns it; the builders that take a clean flag empty the list first when that
 * flag is set, so callers decide whether a sequence starts fresh. Most confirmations follow
 * "@GNSS,<command>,OK", while GETALL is confirmed by a reply that starts with
 * "@GNSS,GET,DEVICE.CUR_DATALINK". Several sequences end with GETALL so the device reports its
 * state after the changes.
 */
package gnss.receiver;

import com.bratania.cube.LocalizedFormat;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;

import java.util.ArrayList;
import java.util.Locale;

import app.activity.AppHelper;
import app.gnss2.CentroidAccumulator;
import app.gnss2.ConnectionConfig;
import app.gnss2.ConnectionSettings;
import app.gnss2.ConnectionSettings2;
import app.gnss2.DualSlot;
import app.command.Command;
import app.command.CommandRequest;
import text.StringFormat;

public class GeoElectronCommandSet extends GnssCommandFactory {

    /**
     * Appends one GETALL request without clearing the list, so it extends whatever sequence the
     * list already holds.
     */
    @Override
    public ArrayList<Command> buildReplies(GpsDeviceType devType, ConnectionType connType, boolean msgBox) {
        CommandRequest msgLocal = new CommandRequest();
        msgLocal.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "GETALL");
        // GETALL is confirmed by the data-link key reply rather than an OK echo of the command.
        msgLocal.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,GET,DEVICE.CUR_DATALINK");
        msgLocal.description = AppHelper.getString(R.string.command_function_set_getall_output);
        messageList.add(msgLocal);

        return messageList;
    }

    @Override
    public ArrayList<Command> buildNamedRequest(GpsDeviceType devType, ConnectionType connType, boolean clean, String target) {
        if (clean) messageList.clear();

        // When the target is not CLIENT, the device is switched to CLIENT mode for the scan and
        // back to MASTER afterwards. With target CLIENT, only the scan and GETALL are queued.
        if (!target.equalsIgnoreCase("CLIENT")) {
            CommandRequest msgLocal = new CommandRequest();
            msgLocal.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.WIFI.MODE,%s", "CLIENT");
            // The command "SET,DEVICE.WIFI.MODE,CLIENT" expects the reply
            // "@GNSS,SET,DEVICE.WIFI.MODE,CLIENT,OK".
            msgLocal.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", msgLocal.commandText);
            // Mode switches use a resend interval of 12 with 60 retries. The scan below uses 30
            // and 90, so it keeps being retried longer.
            msgLocal.resendInterval = 12;
            msgLocal.retriesLeft = 60;
            msgLocal.description = AppHelper.getString(R.string.command_function_set_wifi_mode);
            // Appends " [CLIENT]" to the localized description so the log shows which mode is
            // being set.
            msgLocal.description = LocalizedFormat.appendFormatted(Locale.ENGLISH, " [%s]", new Object[]{"CLIENT"}, new StringBuilder().append(msgLocal.description));
            messageList.add(msgLocal);
        }

        CommandRequest msgLocal2 = new CommandRequest();
        msgLocal2.commandText = "GET,DEVICE.WIFI.SCANLIST";
        msgLocal2.expectedResponse = "@GNSS,GET,DEVICE.WIFI.SCANLIST";
        msgLocal2.resendInterval = 30;
        msgLocal2.retriesLeft = 90;
        msgLocal2.description = AppHelper.getString(R.string.command_function_get_wifi_scanlist);
        messageList.add(msgLocal2);

        // This uses the same test as the switch above, so MASTER is restored only when the
        // sequence switched away from it.
        if (!target.equalsIgnoreCase("CLIENT")) {
            CommandRequest msgLocal2b = new CommandRequest();
            msgLocal2b.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.WIFI.MODE,%s", "MASTER");
            msgLocal2b.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", msgLocal2b.commandText);
            msgLocal2b.resendInterval = 12;
            msgLocal2b.retriesLeft = 60;
            msgLocal2b.description = AppHelper.getString(R.string.command_function_set_wifi_mode);
            msgLocal2b.description = LocalizedFormat.appendFormatted(Locale.ENGLISH, " [%s]", new Object[]{"MASTER"}, new StringBuilder().append(msgLocal2b.description));
            messageList.add(msgLocal2b);
        }

        CommandRequest msgLocal3 = new CommandRequest();
        msgLocal3.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "GETALL");
        msgLocal3.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,GET,DEVICE.CUR_DATALINK");
        msgLocal3.description = AppHelper.getString(R.string.command_function_set_getall_output);
        messageList.add(msgLocal3);

        return messageList;
    }

    @Override
    public ArrayList<Command> buildTimedRequest(GpsDeviceType devType, boolean clean, ConnectionType connType, ConnectionConfig cfg, boolean msgBox) {
        if (clean) messageList.clear();

        // Over WIFI, the TCP link verify password is sent first. LOGALL then follows for every
        // connection type.
        if (connType == ConnectionType.WIFI) {
            CommandRequest msgLocal = new CommandRequest();
            msgLocal.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.TCPLINK.VERIFYPASSWD,%s", "<verify-password>");
            msgLocal.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", msgLocal.commandText);
            msgLocal.description = AppHelper.getString(R.string.command_function_set_wifi_password);
            messageList.add(msgLocal);
        }

        CommandRequest msgLocal2 = new CommandRequest();
        msgLocal2.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "LOGALL");
        // The reply expected for LOGALL is "@GNSS,LOGALL,OK".
        msgLocal2.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", msgLocal2.commandText);
        msgLocal2.description = AppHelper.getString(R.string.command_function_set_data_output);
        messageList.add(msgLocal2);

        return messageList;
    }

    @Override
    public ArrayList<Command> buildReset(GpsDeviceType devType, ConnectionType connType, boolean msgBox) {
        // Only when msgBox is true is a request built, through ClearingResultFactory, that moves
        // the data link to BLUE. Otherwise the list comes back unchanged.
        if (msgBox) {
            CommandRequest msgLocal = ClearingResultFactory.clearAndCreateResult(messageList);
            msgLocal.commandText = "SET,DEVICE.CUR_DATALINK,BLUE";
            msgLocal.expectedResponse = "@GNSS,SET,DEVICE.CUR_DATALINK,BLUE,OK";
            msgLocal.description = AppHelper.getString(R.string.command_function_set_cur_dataLink_blue);
            messageList.add(msgLocal);
        }
        return messageList;
    }

    @Override
    public ArrayList<Command> buildChannelRequest(GpsDeviceType devType, ConnectionType connType, ConnectionSettings cfg, boolean msgBox, boolean extraFlag) {
        // With msgBox set, the sequence starts by moving the data link to NETWORK. After that come
        // the APN requests, then the caster address, port, mountpoint, credentials and GGA upload,
        // and finally GETALL.
        if (msgBox) {
            CommandRequest msgLocal = ClearingResultFactory.clearAndCreateResult(messageList);
            msgLocal.commandText = "SET,DEVICE.CUR_DATALINK,NETWORK";
            msgLocal.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", "SET,DEVICE.CUR_DATALINK,NETWORK");
            msgLocal.description = AppHelper.getString(R.string.command_function_set_cur_dataLink_network);
            messageList.add(msgLocal);
        }

        // buildApnCommands runs, with its flag false, before any of the NETWORK requests below are
        // built.
        buildApnCommands(cfg.userInfo, false);

        CommandRequest msgLocal3 = new CommandRequest();
        // The address is the sum field of the CentroidAccumulator held in clientInfo.second, and
        // the port below is its count. Both values are also shown in brackets in their
        // descriptions.
        msgLocal3.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.ADDR,%s", ((CentroidAccumulator) cfg.clientInfo.second).sum);
        msgLocal3.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", msgLocal3.commandText);
        msgLocal3.description = AppHelper.getString(R.string.command_function_set_cors_address);
        msgLocal3.description += StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", ((CentroidAccumulator) cfg.clientInfo.second).sum);
        
        // Each finished request is passed with the list to AddingResultFactory, which returns the
        // next request to fill. Only the last request of the chain is added directly with
        // messageList.add.
        CommandRequest msgLocal4 = AddingResultFactory.addAndCreateResult(messageList, msgLocal3);
        msgLocal4.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.PORT,%d", ((CentroidAccumulator) cfg.clientInfo.second).count);
        msgLocal4.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", msgLocal4.commandText);
        msgLocal4.description = AppHelper.getString(R.string.command_function_set_cors_port);
        msgLocal4.description += StringFormat.formatWithLocale(Locale.ENGLISH, " [%d]", ((CentroidAccumulator) cfg.clientInfo.second).count);
        
        CommandRequest msgLocal5 = AddingResultFactory.addAndCreateResult(messageList, msgLocal4);
        msgLocal5.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.MOUNTPOINT,%s", cfg.clientInfo.first);
        msgLocal5.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", msgLocal5.commandText);
        msgLocal5.description = AppHelper.getString(R.string.command_function_set_cors_mountpoint);
        msgLocal5.description += StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", cfg.clientInfo.first);
        
        CommandRequest msgLocal6 = AddingResultFactory.addAndCreateResult(messageList, msgLocal5);
        // User and password come from the DualSlot in clientInfo.third, joined with "|". For first
        // "u1" and second "p1" the command is "SET,NETWORK.MOUNTPOINTUSERPASS,u1|p1" and the
        // expected reply is "@GNSS,SET,NETWORK.MOUNTPOINTUSERPASS,u1|p1,OK".
        msgLocal6.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.MOUNTPOINTUSERPASS,%s",
                StringFormat.formatWithLocale(Locale.ENGLISH, "%s|%s",
                        ((DualSlot) cfg.clientInfo.third).first,
                        ((DualSlot) cfg.clientInfo.third).second));
        msgLocal6.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", msgLocal6.commandText);
        msgLocal6.description = AppHelper.getString(R.string.command_function_set_cors_user);
        // The description shows only the user part of the pair.
        msgLocal6.description += StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", new Object[]{((DualSlot) cfg.clientInfo.third).first});
        
        CommandRequest msgLocal7 = AddingResultFactory.addAndCreateResult(messageList, msgLocal6);
        // The UPLOADGGA value is taken from cfg.retryCount and echoed in the description.
        msgLocal7.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,NETWORK.UPLOADGGA,%d", cfg.retryCount);
        msgLocal7.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", msgLocal7.commandText);
        msgLocal7.description = AppHelper.getString(R.string.command_function_set_upload_gga_interval);
        msgLocal7.description += StringFormat.formatWithLocale(Locale.ENGLISH, " [%d]", cfg.retryCount);
        
        CommandRequest msgLocal8 = AddingResultFactory.addAndCreateResult(messageList, msgLocal7);
        msgLocal8.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "GETALL");
        msgLocal8.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,GET,DEVICE.CUR_DATALINK");
        msgLocal8.description = AppHelper.getString(R.string.command_function_set_getall_output);
        messageList.add(msgLocal8);

        return messageList;
    }

    @Override
    public ArrayList<Command> buildOptionRequest(GpsDeviceType devType, ConnectionType connType, boolean clean, ConnectionSettings2 cfg) {
        // Queues six SET requests for the remote port settings, then six GET requests that read
        // the same keys back in the same order.
        if (clean) messageList.clear();

        CommandRequest msgLocal = new CommandRequest();
        // The enabled flag is sent as 1 or 0 and shown as ON or OFF. For example, true gives
        // "SET,PORTS.REMOTE.ENABLED,1" with the suffix " [ON]".
        msgLocal.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,PORTS.REMOTE.ENABLED,%d", cfg.enabled ? 1 : 0);
        msgLocal.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", msgLocal.commandText);
        msgLocal.description = AppHelper.getString(R.string.command_function_set_upload_gga_interval);
        msgLocal.description = LocalizedFormat.appendFormatted(Locale.ENGLISH, " [%s]", new Object[]{cfg.enabled ? "ON" : "OFF"}, new StringBuilder().append(msgLocal.description));
        
        CommandRequest msgLocal2 = AddingResultFactory.addAndCreateResult(messageList, msgLocal);
        // The UPLOAD value comes from cfg.timeoutSeconds.
        msgLocal2.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,PORTS.REMOTE.UPLOAD,%d", cfg.timeoutSeconds);
        msgLocal2.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", msgLocal2.commandText);
        msgLocal2.description = AppHelper.getString(R.string.command_function_set_upload_gga_interval);
        msgLocal2.description = LocalizedFormat.appendFormatted(Locale.ENGLISH, " [%d]", new Object[]{cfg.timeoutSeconds}, new StringBuilder().append(msgLocal2.description));
        
        CommandRequest msgLocal3 = AddingResultFactory.addAndCreateResult(messageList, msgLocal2);
        msgLocal3.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,PORTS.REMOTE.ADDR,%s", cfg.host);
        msgLocal3.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", msgLocal3.commandText);
        msgLocal3.description = AppHelper.getString(R.string.command_function_set_gga_remote_address);
        msgLocal3.description = LocalizedFormat.appendFormatted(Locale.ENGLISH, " [%s]", new Object[]{cfg.host}, new StringBuilder().append(msgLocal3.description));
        
        CommandRequest msgLocal4 = AddingResultFactory.addAndCreateResult(messageList, msgLocal3);
        msgLocal4.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,PORTS.REMOTE.PORT,%d", cfg.port);
        msgLocal4.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", msgLocal4.commandText);
        msgLocal4.description = AppHelper.getString(R.string.command_function_set_gga_remote_port);
        msgLocal4.description = LocalizedFormat.appendFormatted(Locale.ENGLISH, " [%d]", new Object[]{cfg.port}, new StringBuilder().append(msgLocal4.description));
        
        CommandRequest msgLocal5 = AddingResultFactory.addAndCreateResult(messageList, msgLocal4);
        // The ACCOUNT value comes from cfg.mountPoint.
        msgLocal5.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,PORTS.REMOTE.ACCOUNT,%s", cfg.mountPoint);
        msgLocal5.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", msgLocal5.commandText);
        msgLocal5.description = AppHelper.getString(R.string.command_function_set_gga_remote_user);
        msgLocal5.description = LocalizedFormat.appendFormatted(Locale.ENGLISH, " [%s]", new Object[]{cfg.mountPoint}, new StringBuilder().append(msgLocal5.description));
        
        CommandRequest msgLocal6 = AddingResultFactory.addAndCreateResult(messageList, msgLocal5);
        msgLocal6.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,PORTS.REMOTE.PASSWORD,%s", cfg.password);
        msgLocal6.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", msgLocal6.commandText);
        msgLocal6.description = AppHelper.getString(R.string.command_function_set_gga_remote_password);
        msgLocal6.description = LocalizedFormat.appendFormatted(Locale.ENGLISH, " [%s]", new Object[]{cfg.password}, new StringBuilder().append(msgLocal6.description));

        CommandRequest msgLocal7 = AddingResultFactory.addAndCreateResult(messageList, msgLocal6);
        msgLocal7.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "GET,PORTS.REMOTE.ENABLED");
        // Read-backs expect "@GNSS,GET,<key>,OK" with no value in the expected text, e.g.
        // "@GNSS,GET,PORTS.REMOTE.ENABLED,OK".
        msgLocal7.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,GET,PORTS.REMOTE.ENABLED,OK");
        msgLocal7.description = AppHelper.getString(R.string.command_function_get_upload_enabled);
        
        CommandRequest msgLocal8 = AddingResultFactory.addAndCreateResult(messageList, msgLocal7);
        msgLocal8.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "GET,PORTS.REMOTE.UPLOAD");
        msgLocal8.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,GET,PORTS.REMOTE.UPLOAD,OK");
        msgLocal8.description = AppHelper.getString(R.string.command_function_get_upload_gga_interval);
        
        CommandRequest msgLocal9 = AddingResultFactory.addAndCreateResult(messageList, msgLocal8);
        msgLocal9.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "GET,PORTS.REMOTE.ADDR");
        msgLocal9.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,GET,PORTS.REMOTE.ADDR,OK");
        msgLocal9.description = AppHelper.getString(R.string.command_function_get_gga_remote_address);
        
        CommandRequest msgLocal10 = AddingResultFactory.addAndCreateResult(messageList, msgLocal9);
        msgLocal10.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "GET,PORTS.REMOTE.PORT");
        msgLocal10.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,GET,PORTS.REMOTE.PORT,OK");
        msgLocal10.description = AppHelper.getString(R.string.command_function_get_gga_remote_port);
        
        CommandRequest msgLocal11 = AddingResultFactory.addAndCreateResult(messageList, msgLocal10);
        msgLocal11.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "GET,PORTS.REMOTE.ACCOUNT");
        msgLocal11.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,GET,PORTS.REMOTE.ACCOUNT,OK");
        msgLocal11.description = AppHelper.getString(R.string.command_function_get_gga_remote_user);
        
        CommandRequest msgLocal12 = AddingResultFactory.addAndCreateResult(messageList, msgLocal11);
        msgLocal12.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "GET,PORTS.REMOTE.PASSWORD");
        msgLocal12.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,GET,PORTS.REMOTE.PASSWORD,OK");
        msgLocal12.description = AppHelper.getString(R.string.command_function_get_gga_remote_password);
        messageList.add(msgLocal12);

        return messageList;
    }

    @Override
    public ArrayList<Command> buildTripleRequest(GpsDeviceType devType, ConnectionType connType, boolean clean, String ssid, String password, String mode) {
        if (clean) messageList.clear();

        // In CLIENT mode the SSID and password are queued before the mode switch. Other modes go
        // straight to the mode switch. The check ignores case.
        if (mode.equalsIgnoreCase("CLIENT")) {
            CommandRequest msgLocal = new CommandRequest();
            msgLocal.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.WIFI.SSID,%s", ssid);
            msgLocal.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", msgLocal.commandText);
            msgLocal.description = AppHelper.getString(R.string.command_function_set_wifi_name);
            msgLocal.description += StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", new Object[]{ssid});
            
            CommandRequest msgLocal2 = AddingResultFactory.addAndCreateResult(messageList, msgLocal);
            msgLocal2.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.WIFI.PASS,%s", password);
            msgLocal2.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", msgLocal2.commandText);
            msgLocal2.description = AppHelper.getString(R.string.command_function_set_wifi_host_password);
            // The description shows "****" while the command itself carries the password.
            msgLocal2.description += StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", new Object[]{"****"});
            messageList.add(msgLocal2);
        }

        CommandRequest msgLocal3 = new CommandRequest();
        // The mode is sent exactly as given. For example, "client" in lower case passes the check
        // above and is sent as "SET,DEVICE.WIFI.MODE,client".
        msgLocal3.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "SET,DEVICE.WIFI.MODE,%s", mode);
        msgLocal3.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,%s,OK", msgLocal3.commandText);
        msgLocal3.resendInterval = 12;
        msgLocal3.retriesLeft = 60;
        msgLocal3.description = AppHelper.getString(R.string.command_function_set_wifi_mode);
        msgLocal3.description += StringFormat.formatWithLocale(Locale.ENGLISH, " [%s]", new Object[]{mode});
        
        CommandRequest msgLocal4 = AddingResultFactory.addAndCreateResult(messageList, msgLocal3);
        msgLocal4.commandText = StringFormat.formatWithLocale(Locale.ENGLISH, "GETALL");
        msgLocal4.expectedResponse = StringFormat.formatWithLocale(Locale.ENGLISH, "@GNSS,GET,DEVICE.CUR_DATALINK");
        // This GETALL uses a resend interval of 12 with 13 retries, far fewer than the 60 retries
        // given to the mode switch before it.
        msgLocal4.resendInterval = 12;
        msgLocal4.retriesLeft = 13;
        msgLocal4.description = AppHelper.getString(R.string.command_function_set_getall_output);
        messageList.add(msgLocal4);

        return messageList;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.LimitedGeoElectron_S5;
    }
}
