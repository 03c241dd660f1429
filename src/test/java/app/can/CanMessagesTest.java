/*
 * Builds a location frame with CanMessages and parses it back through a ring buffer. It also feeds
 * hand-made replies to readPosition and to the flow getters through CommConnection's shared packet
 * queue.
 */
package app.can;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.gnss.cube.LateralOffset;
import app.gnss.cube.SensorState;
import app.gnss.cube.StatusFlags;
import app.text.CircularBuffer;
import beltabex.CommConnection;
import beltabex.PacketHolder;

/**
 * The CAN framing (type, length, little-endian id, data length, payload, CRC32 low byte
 * first) and the machine's position reply.
 */
@RunWith(RobolectricTestRunner.class)
public class CanMessagesTest {

    /**
     * Copies length bytes into a 256-byte ring buffer and parses from offset 0. The holder's index
     * is the outcome: 1 for a whole valid frame, 3 for a short one, 4 for a CRC mismatch. Its
     * count is the number of bytes taken.
     */
    private static PacketHolder parse(byte[] frame, int length) {
        CircularBuffer buffer = new CircularBuffer(256);
        buffer.write(frame, length);
        return new CanMessages().parseFrame(0, length, buffer);
    }

    @Test
    public void locationFrameIsReadBackAndBrokenFramesAreRefused() {
        LateralOffset offset = new LateralOffset();
        offset.lateral = 1.234;       // mm 1234 = 0x04D2
        offset.longitudinal = -0.5;   // -500 = 0xFE0C
        offset.heading = 90f;         // 90 / 3.6 = 25.000 = 0x61A8
        byte[] frame = new CanMessages().buildLocationPacket(offset).getBytes();

        PacketHolder ok = parse(frame, frame.length);
        assertEquals(1, ok.index);
        assertEquals(frame.length, ok.count);
        assertEquals(0x7d, ok.packet.getTimestamp());
        // Each value is two bytes, low byte first, followed by a zero byte: D2 04 is 1234, 0C FE
        // is 0xFE0C (that is -500), and A8 61 is 25000.
        short[] expected = {0xD2, 0x04, 0, 0x0C, 0xFE, 0, 0xA8, 0x61};
        for (int i = 0; i < 8; i++)
            assertEquals("byte " + i, expected[i], ok.packet.getWordAt(i));

        assertEquals("incomplete frame waits", 3, parse(frame, frame.length - 1).index);
        // Flipping the low bit of byte 7 breaks the CRC, and the parse then takes a single byte.
        frame[7] ^= 1;
        PacketHolder bad = parse(frame, frame.length);
        assertEquals("CRC mismatch", 4, bad.index);
        assertEquals(1, bad.count);
    }

    @Test
    public void positionReplyLayoutsAreScaledToDegrees() {
        CanPacket reply = new CanPacket(1, (short) 0x12, 0x81);
        // latitude 16384 / 32768 * 180 = 90, longitude -8192 -> -45
        reply.setPayload((byte) 0x00, (byte) 0x40, (byte) 0, (byte) 0x00, (byte) 0xE0, (byte) 0, (byte) 2, (byte) 7);
        // The reply goes to the head of the shared queue, where readPosition takes it.
        CommConnection.getInstance().packetQueue.add(0, reply);
        SensorState state = new SensorState();
        assertTrue(new CanMessages().readPosition(true, false, state, -1));
        assertEquals(90.0, state.secondValue, 1e-9);
        assertEquals(-45.0, state.firstValue, 1e-9);
        // thirdValue is the sum of the squared degrees: 8100 + 2025 = 10125.
        assertEquals(90.0 * 90.0 + 45.0 * 45.0, state.thirdValue, 1e-6);
        // firstCount comes from payload byte 6, here 2.
        assertEquals(2, state.firstCount);

        // dual split layout: degrees, tenths, sign byte (non-zero = negative)
        reply.setPayload((byte) 12, (byte) 5, (byte) 1, (byte) 45, (byte) 3, (byte) 0, (byte) 2, (byte) 7);
        CommConnection.getInstance().packetQueue.add(0, reply);  // the reading took the reply out
        assertTrue(new CanMessages().readPosition(false, true, state, -1));
        // Bytes 12, 5 and sign 1 give -12.5; bytes 45, 3 and sign 0 give 45.3.
        assertEquals(-12.5, state.secondValue, 1e-9);
        assertEquals(45.3, state.firstValue, 1e-9);
    }

    /** The hydraulic flow settings (CubeSP_EditHydraulicFlows) of an axis come from its packet whose word 6 names the bus. */
    @Test
    public void flowSettingsAreReadForTheAskedBus() {
        CommConnection comm = CommConnection.getInstance();
        for (int bus = 0; bus < 2; bus++) {
            CanPacket p = new CanPacket(1, (short) 0x12, 0x85);
            p.setPayload((byte) (10 + bus), (byte) 20, (byte) 30, (byte) 40, (byte) 0, (byte) 0, (byte) bus, (byte) 0);
            // Both packets go in at index 0, so the bus 1 packet ends up ahead of the bus 0 one.
            comm.packetQueue.add(0, p);
        }
        // The argument is one more than the bus byte: 2 finds the bus 1 packet, whose first byte
        // is 11, and 1 finds bus 0.
        StatusFlags second = comm.getFlowsX(2);
        assertTrue(second.valid);
        assertEquals(11, second.firstValue);
        assertEquals(40, second.fourthValue);
        assertEquals(10, comm.getFlowsX(1).firstValue);
        assertFalse("no Y packet", comm.getFlowsY(1).valid);
    }
}
