/*
 * Checks the NTRIP client from Datalink_BlueTooth_Activity. A GnssReceiverStandIn is connected
 * over the app's link, and an NtripCasterStandIn serves 64 known bytes on a mount that needs a
 * user and password. The screen is filled with the caster's loopback address, port, login and
 * mount, and then started. The test checks that the caster got a GET for the mount with a Basic
 * authorization header, and that the receiver's count of bytes it does not treat as commands rose
 * by at least the 64 correction bytes.
 */
package com.bratania.device.rtk_setting;

import static org.junit.Assert.assertTrue;
import static com.bratania.device.DeviceTestLink.waitFor;

import com.bratania.device.DeviceTestLink;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.io.DisconnectReason;
import app.ntrip.CorsConnectMode;
import app.ntrip.NtripClient;
import com.bratania.base.widget.GeoRadioGroup;
import com.bratania.cube.v5.R;
import com.bratania.device.GpsDeviceType;
import gnss.receiver.DeviceManager;
import standin.GnssReceiverStandIn;
import standin.NtripCasterStandIn;

/**
 * The NTRIP client over the phone's internet, started from the screen the main menu opens
 * for data-link code 4 (Datalink_BlueTooth_Activity). The caster and the receiver are the
 * loopback stand-ins; the corrections must reach the receiver through the app's own link.
 */
@RunWith(RobolectricTestRunner.class)
public class NtripClientJobTest {

    /**
     * Fields so tearDown can close whatever was started, even if the test stops partway.
     */
    private GnssReceiverStandIn receiver;
    private NtripCasterStandIn caster;

    @After
    public void tearDown() {
        // The client is disconnected and then disabled, so it is off in the NtripClient singleton
        // for the next test; the receiver link is closed after that.
        NtripClient.getInstance().disconnect(DisconnectReason.UserRequest);
        NtripClient.getInstance().setEnabled(false);
        DeviceManager.getInstance().disconnect(DisconnectReason.Programmatic);
        // The null checks cover a test that fails before the caster or receiver is started.
        if (caster != null) {
            caster.close();
        }
        if (receiver != null) {
            receiver.close();
        }
    }


    @Test
    public void casterCorrectionsAreLoggedInAndForwardedToTheReceiver() throws Exception {
        receiver = GnssReceiverStandIn.start();
        DeviceTestLink.connect(GpsDeviceType.BrataniaGenericRTKGNSS, receiver);

        // Bytes 0x40 to 0x7F (0x40 + 63), so the correction data is 64 known bytes.
        byte[] rtcm = new byte[64];
        for (int i = 0; i < rtcm.length; i++) {
            rtcm[i] = (byte) (0x40 + i);
        }
        caster = NtripCasterStandIn.start("rover", "secret");
        // The mount serves those 64 bytes to a client that logs in with the right user and
        // password.
        caster.addMount("MOUNT1", rtcm);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Datalink_BlueTooth_Activity.class);
        Datalink_BlueTooth_Activity screen = Robolectric.buildActivity(Datalink_BlueTooth_Activity.class, intent).setup().get();
        ((GeoRadioGroup) screen.findViewById(R.id.geo_radiogroup_connect_mode))
                .setSelectedKey(CorsConnectMode.CORS_CONNECT_MODE_NTRIP.toConfigKey());
        ((EditText) screen.findViewById(R.id.edittext_IP)).setText("127.0.0.1");
        ((EditText) screen.findViewById(R.id.edittext_Port)).setText(String.valueOf(caster.getPort()));
        ((EditText) screen.findViewById(R.id.edittext_User)).setText("rover");
        ((EditText) screen.findViewById(R.id.edittext_Password)).setText("secret");
        ((EditText) screen.findViewById(R.id.edittext_mount)).setText("MOUNT1");
        // The count is taken before starting, so only bytes that arrive from here on are counted
        // toward the 64.
        long before = receiver.ignoredBytes();
        Button start = screen.findViewById(R.id.button_start);
        // Pressing start when it already reads "stop" turns the running client off first, so the
        // next press starts it with the values typed above.
        if (screen.getString(R.string.button_stop).equals(start.getText().toString())) {
            start.performClick(); // the client starts out enabled: the first press stops it
        }
        start.performClick();

        // HTTP Basic authorization carries "user:password" encoded in Base64.
        String auth = "Authorization: Basic "
                + Base64.getEncoder().encodeToString("rover:secret".getBytes(StandardCharsets.US_ASCII));
        assertTrue("logged in to the mount",
                waitFor(() -> caster.lastRequest().startsWith("GET /MOUNT1 ") && caster.lastRequest().contains(auth)));
        assertTrue("corrections written to the receiver",
                waitFor(() -> receiver.ignoredBytes() - before >= rtcm.length));
    }
}
