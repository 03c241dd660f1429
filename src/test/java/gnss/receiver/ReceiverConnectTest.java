package gnss.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.bratania.device.DeviceTestLink.waitFor;
import static org.robolectric.Shadows.shadowOf;

import com.bratania.device.DeviceTestLink;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import android.os.Looper;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.MainMenuController;
import com.bratania.cube.config.EditNMEAOptionsActivity;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;
import com.bratania.device.rtk_setting.RoverSetActivity;
import standin.GnssReceiverStandIn;

/**
 * The receiver jobs that run through the program's own link: DeviceManager opens the Wi-Fi link
 * to the receiver stand-in on loopback. Connect and receiver information: the replies to
 * GETALL fill ReceiverBase.deviceInfo, which the information screen shows. NMEA output:
 * the rate chosen on the NMEA options screen reaches the receiver as a LOGLIST interval.
 * Reset: the confirmed reset sends the RTK reset and reads the settings back. Rover
 * setup: the rover screen's queue, sent by the command screen, sets the receiver's work mode and
 * elevation mask.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverConnectTest {

    private GnssReceiverStandIn receiver;

    @After
    public void tearDown() {
        DeviceTestLink.disconnect(receiver);
    }


    private DeviceManager connect() throws Exception {
        receiver = GnssReceiverStandIn.start();
        return DeviceTestLink.connect(GpsDeviceType.BrataniaGenericRTKGNSS, receiver);
    }

    private boolean received(String prefix) {
        for (String c : receiver.receivedCommands()) {
            if (c.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void connectsOverWifiAndReadsTheReceiverInformation() throws Exception {
        DeviceManager manager = connect();

        manager.sendCommand("GETALL\r\n");
        assertTrue("GETALL sent", waitFor(() -> receiver.receivedCommands().contains("GETALL")));
        assertTrue("model read", waitFor(() -> "STANDIN".equals(ReceiverBase.ensureInstance().deviceInfo.model)));
        assertEquals("SN0001", ReceiverBase.ensureInstance().deviceInfo.serial);

        // The information screen's receiver tab lists the serial number first.
        com.bratania.device.rtk_setting.DeviceInformationActivity info = Robolectric.buildActivity(
                com.bratania.device.rtk_setting.DeviceInformationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView rows = info.findViewById(R.id.detail_list);
        assertEquals("SN0001", ((java.util.Map<?, ?>) rows.getAdapter().getItem(0)).get("Content"));
    }

    /** A u-blox receiver that acknowledges no UBX message: the first poll times out and the next one is sent. */
    @Test
    public void unacknowledgedUbxPollTimesOutAndTheNextIsSent() throws Exception {
        receiver = GnssReceiverStandIn.start();
        DeviceTestLink.connect(GpsDeviceType.BrataniaS70_UBloxM8T, receiver);

        // the port configuration poll (UBX CFG-PRT: class 6, id 0) follows the version poll
        assertTrue("next poll sent", waitFor(() -> new String(receiver.rawInput(), java.nio.charset.StandardCharsets.ISO_8859_1)
                .contains("\u00B5b\u0006\u0000")));
    }

    @Test
    public void nmeaOptionsSendTheChosenRateAsALogListInterval() throws Exception {
        connect();
        EditNMEAOptionsActivity screen = Robolectric.buildActivity(EditNMEAOptionsActivity.class).setup().get();

        ((GeoDropDownSpinner) screen.findViewById(R.id.spn_gga)).selectPosition(7); // 5Hz
        screen.findViewById(R.id.button_ok).performClick();

        // 5 Hz is stored as 5000 mHz and sent as a 200 ms interval
        assertTrue(receiver.receivedCommands().toString(), waitFor(() -> received("SET,DEVICE.LOGLIST,GGA:200|")));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void confirmedResetSendsTheRtkResetAndReadsTheSettingsBack() throws Exception {
        connect();
        EditNMEAOptionsActivity host = Robolectric.buildActivity(EditNMEAOptionsActivity.class).setup().get();

        MainMenuController.repositionReceiver(host);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("nothing before the confirmation", received("SET,GPS.RTKRESET"));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(receiver.receivedCommands().toString(), waitFor(() -> {
            List<String> sent = receiver.receivedCommands();
            int reset = sent.indexOf("SET,GPS.RTKRESET");
            return reset >= 0 && sent.lastIndexOf("GETALL") > reset;
        }));
    }

    @Test
    public void roverSetupSetsTheWorkModeAndElevationMaskOnTheReceiver() throws Exception {
        connect();
        RoverSetActivity screen = Robolectric.buildActivity(RoverSetActivity.class).setup().get();

        ((TextView) screen.findViewById(R.id.edittext4)).setText("15");
        screen.findViewById(R.id.button_ok).performClick(); // bound by RoverSetActivity_ViewBinding

        Intent[] next = new Intent[1];
        assertTrue("command screen started", waitFor(() ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(GPSCommandSendActivity.class.getName(), next[0].getComponent().getClassName());
        Robolectric.buildActivity(GPSCommandSendActivity.class, next[0]).setup();

        assertTrue(receiver.receivedCommands().toString(), waitFor(() -> "15".equals(receiver.getValue("GPS.ELE_MASK"))));
        assertTrue(received("SET,DEVICE.SYS_MODE,ROVER"));
    }
}
