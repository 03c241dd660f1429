package app.ntrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.bratania.device.DeviceTestLink.waitFor;
import static org.robolectric.Shadows.shadowOf;

import com.bratania.device.DeviceTestLink;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.io.DisconnectReason;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import com.bratania.device.activity.gps.GPSCommandSendActivity;
import com.bratania.device.rtk_setting.Datalink_BlueTooth_Activity;
import com.bratania.device.rtk_setting.RoverNetworkSetActivity;
import gnss.receiver.DeviceManager;
import standin.GnssReceiverStandIn;
import standin.NtripCasterStandIn;

/**
 * The rules the correction links rest on: the caster's replies (source table, refused login,
 * no caster), the receiver's mount-point list reply, and the frame the S5 receiver gets its
 * corrections in.
 */
@RunWith(RobolectricTestRunner.class)
public class CorrectionLinkRulesTest {

    /**
     * Only set by the tests that start them, which is why tearDown closes each one only when it is
     * non-null.
     */
    private GnssReceiverStandIn receiver;
    private NtripCasterStandIn caster;

    @After
    public void tearDown() throws Exception {
        // The client is disconnected and disabled, and the receiver link dropped, because these
        // singletons would otherwise carry a live link into the next test.
        NtripClient.getInstance().disconnect(DisconnectReason.UserRequest);
        NtripClient.getInstance().setEnabled(false);
        DeviceManager.getInstance().disconnect(DisconnectReason.Programmatic);
        if (caster != null) caster.close();
        if (receiver != null) receiver.close();
    }


    private void connect(GpsDeviceType model) throws Exception {
        receiver = GnssReceiverStandIn.start();
        DeviceTestLink.connect(model, receiver);
    }

    /**
     * True only once the source-name list holds both MOUNT1 and MOUNT2. Other names may be present
     * too, and a null list (nothing read yet) counts as false.
     */
    private static boolean hasMounts() {
        String[] names = SourceTableManager.getInstance().getSourceNames();
        return names != null && Arrays.asList(names).containsAll(Arrays.asList("MOUNT1", "MOUNT2"));
    }

    /** The phone client's screen, its caster fields typed in. */
    private Datalink_BlueTooth_Activity casterScreen(int port, String password) {
        Datalink_BlueTooth_Activity screen = Robolectric.buildActivity(Datalink_BlueTooth_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Datalink_BlueTooth_Activity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.edittext_IP)).setText("127.0.0.1");
        ((EditText) screen.findViewById(R.id.edittext_Port)).setText(String.valueOf(port));
        ((EditText) screen.findViewById(R.id.edittext_User)).setText("rover");
        ((EditText) screen.findViewById(R.id.edittext_Password)).setText(password);
        ((EditText) screen.findViewById(R.id.edittext_mount)).setText("MOUNT1");
        return screen;
    }

    /** Start on the phone client's screen (the client starts out enabled: a first press stops it). */
    private static void start(Datalink_BlueTooth_Activity screen) {
        // Disabling the client first makes the single click below a start, whatever state an
        // earlier test left it in.
        NtripClient.getInstance().setEnabled(false);
        screen.findViewById(R.id.button_start).performClick();
    }

    @Test
    public void casterSourceTableGivesTheMountPoints() throws Exception {
        caster = NtripCasterStandIn.start("rover", "secret");
        caster.addMount("MOUNT1", new byte[]{1});
        caster.addMount("MOUNT2", new byte[]{2});
        // Clearing the source table means hasMounts can only pass on names read in this test.
        SourceTableManager.getInstance().clear();

        // No receiver is connected here, so the point list comes straight from the caster. The
        // next assertion checks that it was requested as a source-table GET of "/".
        casterScreen(caster.getPort(), "secret").findViewById(R.id.button_getpointlist).performClick();

        assertTrue("mount points read from GET /", waitFor(CorrectionLinkRulesTest::hasMounts));
        assertTrue(caster.lastRequest().startsWith("GET / "));
    }

    @Test
    public void wrongPasswordIsReportedAsAFailedLogin() throws Exception {
        connect(GpsDeviceType.BrataniaGenericRTKGNSS);
        caster = NtripCasterStandIn.start("rover", "secret");
        caster.addMount("MOUNT1", new byte[]{1});
        Datalink_BlueTooth_Activity screen = casterScreen(caster.getPort(), "wrong");
        start(screen);

        // The expected text comes from the screen's resources, so it follows the running locale.
        // On timeout, the assertion message shows the latest toast.
        String failed = screen.getString(R.string.string_login_failed);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitFor(() -> ShadowToast.showedToast(failed)));
    }

    @Test
    public void noCasterIsReportedAsAFailedConnection() throws Exception {
        connect(GpsDeviceType.BrataniaGenericRTKGNSS);
        int closedPort;
        // Binding port 0 gets a free port from the system. Closing the socket right away leaves
        // nothing listening there, so the client's connect attempt is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        Datalink_BlueTooth_Activity screen = casterScreen(closedPort, "secret");
        start(screen);

        String failed = screen.getString(R.string.toast_connect_failed);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitFor(() -> ShadowToast.showedToast(failed)));
    }

    @Test
    public void receiverMountPointListReplyFillsTheMountPoints() throws Exception {
        // With the S5 model, the mount-point list is answered by the receiver rather than by a
        // caster.
        connect(GpsDeviceType.BrataniaS5RTK);
        SourceTableManager.getInstance().clear();
        RoverNetworkSetActivity screen = Robolectric.buildActivity(RoverNetworkSetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RoverNetworkSetActivity.class)).setup().get();
        screen.findViewById(R.id.radioButton_Ntrip).performClick();
        // Runs what the radio-button click posted to the main looper, so the screen has switched
        // to NTRIP before its fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.edittext_IP)).setText("127.0.0.1");
        ((EditText) screen.findViewById(R.id.edittext_Port)).setText("2101");
        screen.findViewById(R.id.btn_GetMountPoint).performClick();
        // The request goes out from the command-send screen the button opens.
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(GPSCommandSendActivity.class, send).setup();

        assertTrue(receiver.receivedCommands().toString(), waitFor(CorrectionLinkRulesTest::hasMounts));
    }

    @Test
    public void s5ReceiverGetsCorrectionsInACrcFrame() throws Exception {
        connect(GpsDeviceType.BrataniaS5RTK);
        NtripClient client = NtripClient.getInstance();
        // Routes the client's data to the connected receiver's text device. The three RTCM-looking
        // bytes are then handed in as if they came from the caster.
        client.setListener(DeviceManager.getInstance().getTextDevice());
        client.onDataReceived(3, new byte[]{(byte) 0xD3, 0x00, 0x13});

        // 0xCC 0x33 0 0 1 0, the length low byte first, the data, then the reflected CRC-32
        // (poly 0xEDB88320, init 0, no final xor) low byte first.
        byte[] frame = {(byte) 0xCC, 0x33, 0, 0, 1, 0, 3, 0, (byte) 0xD3, 0x00, 0x13,
                (byte) 0xB7, (byte) 0xCA, 0x71, 0x0B};
        // Polls the receiver's raw input until the whole frame shows up.
        assertTrue("frame received", waitFor(() -> indexOf(receiver.rawInput(), frame) >= 0));
        byte[] raw = receiver.rawInput();
        int at = indexOf(raw, frame);
        // Searching again from one byte past the first match finds no second copy, so the frame
        // was written only once.
        assertEquals("sent once", -1, indexOf(Arrays.copyOfRange(raw, at + 1, raw.length), frame));
    }

    /**
     * Returns the first index at which part occurs in data, or -1 when it does not occur. For
     * example, data {1,2,3} with part {2,3} gives 1. An empty part matches at 0.
     */
    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return i;
            }
        }
        return -1;
    }
}
