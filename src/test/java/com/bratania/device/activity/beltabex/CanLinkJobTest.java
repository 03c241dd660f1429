/*
 * Runs the CAN gateway connect screen under Robolectric and checks that a CAN frame coming back
 * over the Bluetooth link ends up in the shared CommConnection packet store. The gateway's model,
 * name and address go into BeltabexConfig first, and the screen reads them when connect is
 * clicked. Once the link is up, the test reaches into the connection's private socket and feeds a
 * framed packet into its shadow input stream in two pieces. It then waits for the reader to split
 * the frame off the stream and looks the packet up by its 0x81 id.
 */
package com.bratania.device.activity.beltabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.bratania.device.DeviceTestLink.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothSocket;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.bratania.device.DeviceTestLink;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.can.CanPacket;
import beltabex.BeltabexConfig;
import beltabex.CommConnection;
import beltabex.DeviceType;
import com.bratania.cube.v5.R;

/**
 * The CAN-to-Bluetooth connect screen joins the saved gateway as SPP client; a frame the
 * machine sends over the link (CRC32-framed CAN packet) is split off the byte stream and kept, so
 * the machine's reply to a query (here 0x81, the position) is found.
 */
@RunWith(RobolectricTestRunner.class)
public class CanLinkJobTest {

    @After
    public void tearDown() {
        // CommConnection is a process-wide singleton, so the link is closed after each test;
        // otherwise the next test would start with a connection already open.
        CommConnection.getInstance().disconnect();
    }


    @Test
    public void gatewayFrameReachesThePacketStore() throws Exception {
        DeviceTestLink.startProgram();
        // The Bluetooth and location permissions are granted before the screen opens, so the
        // connect click does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The screen connects to whatever device these saved settings name, so they have to be set
        // before it opens.
        BeltabexConfig config = BeltabexConfig.getConfig();
        config.setDeviceAndMode(DeviceType.AxiomaticAX141150, 2);
        config.setBluetoothName("AX");
        config.setBluetoothAddress("00:11:22:33:44:55");

        BELTABEXDeviceConnectActivity screen = DeviceTestLink.open(BELTABEXDeviceConnectActivity.class);
        screen.findViewById(R.id.button_connect).performClick();
        CommConnection link = CommConnection.getInstance();
        // waitFor keeps polling the condition, because connecting finishes on another thread after
        // the click returns.
        assertTrue("connected", waitFor(link::isConnected));

        // The socket is a private field of the connection object, so reflection is used to get at
        // it and feed bytes into its shadow input stream.
        Field field = link.getConnection().getClass().getDeclaredField("socket");
        field.setAccessible(true);
        CanPacket position = new CanPacket(1, (short) 0x12, 0x81);
        position.setPayload((byte) 1, (byte) 2, (byte) 0, (byte) 3, (byte) 4, (byte) 0, (byte) 2, (byte) 7);
        // getBytes gives the whole frame as it travels on the link, framing included, not just the
        // 8 payload bytes.
        byte[] frame = position.getBytes();
        // the frame arrives in two pieces
        shadowOf((BluetoothSocket) field.get(link.getConnection())).getInputStreamFeeder().write(frame, 0, 5);
        // Writing 5 bytes and then the rest checks that the reader joins a frame split across two
        // reads instead of dropping or misreading the first piece.
        shadowOf((BluetoothSocket) field.get(link.getConnection())).getInputStreamFeeder().write(frame, 5, frame.length - 5);

        assertTrue("frame stored", waitFor(() -> link.findPacket(0x81, false, null, null) != null));
        // The stored packet is a beltabex.CanPacket, a different class from the app.can.CanPacket
        // used to build the frame.
        beltabex.CanPacket stored = link.findPacket(0x81, false, null, null);
        assertNotNull(stored);
        assertEquals(8, stored.getLength());
        // Payload bytes 4 and 5 are 4 and 0; read low byte first, the word is 4 + 0 × 256 = 4.
        assertEquals(4, stored.getWordAt(4));
    }
}
