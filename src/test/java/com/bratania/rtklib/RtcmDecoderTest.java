/*
 * Builds RTCM 3 frames of message 1006 bit by bit, with their CRC-24Q check, and feeds them to
 * RtcmDecoder. The tests then check the station id, ECEF position and antenna height that the
 * decoder reports. One test splits a frame over two parse calls, behind bytes that are not part of
 * any frame. The other flips one payload bit so the checksum fails. The change flag stays set
 * until resetTopicChangeFlags clears it.
 */
package com.bratania.rtklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.files.Point3D;

import org.junit.Test;

/**
 * The reference station that the corrections name (RTCM 1006: id, ECEF position, antenna height)
 * is read from the stream by RtcmDecoder, whatever chunks the stream arrives in.
 */
public class RtcmDecoderTest {

    /** Writes the low len bits of v at bit position pos. */
    private static void put(byte[] b, int pos, int len, long v) {
        for (int i = 0; i < len; i++) {
            // Bits are taken from the most significant end of the len-bit field first, so every
            // field is stored big-endian. b must start zeroed, because bits are only ever set
            // here, never cleared.
            if (((v >>> (len - 1 - i)) & 1) != 0) {
                b[(pos + i) / 8] |= (byte) (0x80 >>> ((pos + i) % 8));
            }
        }
    }

    private static int crc24q(byte[] b, int n) {
        int crc = 0;
        for (int i = 0; i < n; i++) {
            crc ^= (b[i] & 0xFF) << 16;
            for (int k = 0; k < 8; k++) {
                crc <<= 1;
                if ((crc & 0x1000000) != 0) crc ^= 0x1864CFB;
            }
        }
        return crc & 0xFFFFFF;
    }

    /** An RTCM 3 frame of message 1006. */
    private static byte[] frame1006(int stationId, double x, double y, double z, double antennaHeight) {
        // The payload is 168 bits (12 + 12 + 6 + 4 + 38 + 2 + 38 + 2 + 38 + 16), exactly 21 bytes.
        // The unwritten gaps at bits 30-33, 72-73 and 112-113 stay zero.
        byte[] p = new byte[21];
        put(p, 0, 12, 1006);
        put(p, 12, 12, stationId);
        put(p, 24, 6, 0);
        // Positions are stored in steps of 0.0001 m, so 4433469.9 m is written as 44334699000.
        put(p, 34, 38, Math.round(x / 0.0001));
        put(p, 74, 38, Math.round(y / 0.0001));
        put(p, 114, 38, Math.round(z / 0.0001));
        put(p, 152, 16, Math.round(antennaHeight / 0.0001));
        byte[] f = new byte[p.length + 6];
        f[0] = (byte) 0xD3;
        // The frame is the payload plus 3 header bytes plus 3 CRC bytes, 27 bytes here. The 10-bit
        // length, with its six reserved zero bits, follows the 0xD3 preamble.
        f[1] = (byte) (p.length >> 8);
        f[2] = (byte) p.length;
        System.arraycopy(p, 0, f, 3, p.length);
        int crc = crc24q(f, p.length + 3);
        f[p.length + 3] = (byte) (crc >> 16);
        f[p.length + 4] = (byte) (crc >> 8);
        f[p.length + 5] = (byte) crc;
        return f;
    }

    @Test
    public void stationFromSplitStream() {
        RtcmDecoder decoder = new RtcmDecoder();
        byte[] f = frame1006(1234, 4433469.9, 704537.4, 4512978.2, 1.2345);
        byte[] noise = {0x01, 0x02, 0x7F, 0x00};
        // The first chunk holds four bytes before the preamble and only the first 10 of the 27
        // frame bytes. The decoder must skip the leading bytes and keep the partial frame until
        // the other 17 bytes arrive.
        byte[] first = new byte[noise.length + 10];
        System.arraycopy(noise, 0, first, 0, noise.length);
        System.arraycopy(f, 0, first, noise.length, 10);
        byte[] rest = new byte[f.length - 10];
        System.arraycopy(f, 10, rest, 0, rest.length);

        // Half a frame yields no message, so parse reports false until the frame is complete.
        assertFalse(decoder.parse(first, first.length));
        assertTrue(decoder.parse(rest, rest.length));
        assertTrue(decoder.hasChangeIn(RtcmMessageType.StationInfo));
        assertFalse(decoder.hasChangeIn(RtcmMessageType.RTCM1021));

        BaseInfo base = decoder.getBaseInfo();
        assertEquals(1234, base.getStationId());
        Point3D ecef = base.getStationPosition();
        assertEquals(4433469.9, ecef.xCoord, 1e-4);
        assertEquals(704537.4, ecef.yCoord, 1e-4);
        assertEquals(4512978.2, ecef.zCoord, 1e-4);
        assertEquals(1.2345, base.getAntennaHeight(), 1e-4);

        decoder.resetTopicChangeFlags();
        assertFalse(decoder.hasChangeIn(RtcmMessageType.StationInfo));
    }

    @Test
    public void frameWithBadCrcIsIgnored() {
        RtcmDecoder decoder = new RtcmDecoder();
        byte[] f = frame1006(77, 1000.0, 2000.0, 3000.0, 0.0);
        // This flips one bit of payload byte 7, inside the X coordinate, so the CRC stored in the
        // frame no longer matches. The decoder must report no message and raise no flag.
        f[10] ^= 0x40;
        assertFalse(decoder.parse(f, f.length));
        assertFalse(decoder.hasChangeIn(RtcmMessageType.StationInfo));
    }
}
