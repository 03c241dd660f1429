/*
 * Checks that data-link settings go through one Config2. Network replies fed to
 * DeviceCommandParser land in its config, and the command factory turns that same NTRIP object
 * back into SET commands. The Config2 copy constructor gives the copy its own caster values.
 */
package gnss.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.command.Command;
import app.command.CommandRequest;
import app.gnss2.Config2;
import app.gnss2.CorrectionProtocol;
import app.gnss2.DataSourceType;
import app.gnss2.DualSlot;
import com.bratania.device.GpsDeviceType;

/**
 * The receiver's data-link settings stand in one holder (Settings2.config): what the reply parser
 * stores from a GETALL is what the command builders send back and what Config2 copies.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLinkSettingsTest {

    /**
     * Joins the text of each built command, one per line. Any command that is not a CommandRequest
     * would throw ClassCastException here.
     */
    private static String texts(ArrayList<Command> commands) {
        StringBuilder sb = new StringBuilder();
        for (Command c : commands) {
            sb.append(((CommandRequest) c).commandText).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void networkRepliesAreSentBackByTheRoverNetworkCommands() {
        DeviceCommandParser parser = new DeviceCommandParser(GpsDeviceType.BrataniaGenericRTKGNSS);
        // Each reply has the form @GNSS,GET,key,OK,value followed by a star and a tail.
        parser.sendCommand("@GNSS,GET,DEVICE.CUR_DATALINK,OK,NETWORK*00");
        parser.sendCommand("@GNSS,GET,NETWORK.MODE,OK,NTRIP*00");
        parser.sendCommand("@GNSS,GET,NETWORK.ADDR,OK,127.0.0.1*00");
        parser.sendCommand("@GNSS,GET,NETWORK.PORT,OK,2102*00");
        parser.sendCommand("@GNSS,GET,NETWORK.MOUNTPOINT,OK,RTCM3*00");
        parser.sendCommand("@GNSS,GET,NETWORK.MOUNTPOINTUSERPASS,OK,user|secret*00");

        Config2 link = parser.config.config;
        // DEVICE.CUR_DATALINK NETWORK selects the internal-network mode, and NETWORK.MODE NTRIP
        // selects the NTRIP protocol.
        assertEquals(DataSourceType.DeviceInternalNetwork_1, link.getMode());
        assertEquals(CorrectionProtocol.NTRIP_3, link.ntrip.type);

        String sent = texts(new GnssCommandFactory().buildChannelRequest(
                GpsDeviceType.BrataniaGenericRTKGNSS, ConnectionType.BLUETOOTH, link.ntrip, true, false));
        // contains ignores any prefix and the order of the commands, and the whole sent text
        // serves as the failure message.
        assertTrue(sent, sent.contains("SET,NETWORK.ADDR,127.0.0.1"));
        assertTrue(sent, sent.contains("SET,NETWORK.PORT,2102"));
        assertTrue(sent, sent.contains("SET,NETWORK.MOUNTPOINTUSERPASS,user|secret"));
    }

    @Test
    public void aCopiedDataLinkKeepsItsOwnCaster() {
        Config2 original = new Config2();
        original.setMode(DataSourceType.UHFRadio_2);
        ((DualSlot) original.ntrip.clientInfo.third).first = "user";
        original.rtcm.retryCount = 7;

        // The copy keeps the mode and the retry count. Writing its user slot still leaves the
        // original's value as "user", so the slot is not shared.
        Config2 copy = new Config2(original);
        ((DualSlot) copy.ntrip.clientInfo.third).first = "other";

        assertEquals(DataSourceType.UHFRadio_2, copy.getMode());
        assertEquals(7, copy.rtcm.retryCount);
        assertEquals("user", ((DualSlot) original.ntrip.clientInfo.third).first);
    }
}
