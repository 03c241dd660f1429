/*
 * Checks HexTextDevice.sendText over a real socket. A Wi-Fi link is pointed at a loopback server
 * socket and started, and three texts are sent once the server accepts the link. The bytes that
 * arrive are then compared with the expected sequence, so a call that returns false must also put
 * nothing on the wire.
 */
package device.protocol2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.io.GpsWifiIo;
import com.bratania.device.GpsDeviceType;

/**
 * The rule every receiver link rests on (HexTextDevice.sendText): text in the spaced-hex layout
 * ("02 00 64 11", binary receiver commands) goes out as those bytes, other text as it is, and
 * malformed hex sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class HexTextRuleTest {

    @Test
    public void spacedHexIsSentAsBytesAndOtherTextAsIs() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            GpsWifiIo link = new GpsWifiIo(GpsDeviceType.BrataniaGenericRTKGNSS);
            assertTrue(link.validate("127.0.0.1|" + server.getLocalPort()));
            link.start3();
            try (Socket receiver = server.accept()) {
                boolean sent = false;
                // The first send is retried up to 100 times, 20 ms apart (about two seconds),
                // until sendText returns true.
                for (int i = 0; i < 100 && !sent; i++, Thread.sleep(20))
                    sent = link.sendText("02 00 64 11 B8\r\n");
                assertTrue(sent);
                assertFalse("malformed hex", link.sendText("02 0G 64 11 B8"));
                assertTrue(link.sendText("GETALL\r\n"));
                // Five bytes come from the hex text, whose CR LF adds none, and eight from GETALL
                // with its CR LF. readFully waits for all 13, and any byte sent for the malformed
                // text would shift the rest and fail the comparison.
                byte[] got = new byte[5 + 8];
                new DataInputStream(receiver.getInputStream()).readFully(got);
                assertArrayEquals(new byte[] {0x02, 0x00, 0x64, 0x11, (byte) 0xB8,
                        'G', 'E', 'T', 'A', 'L', 'L', '\r', '\n'}, got);
            } finally {
                link.send(app.io.DisconnectReason.Programmatic);
            }
        }
    }
}
