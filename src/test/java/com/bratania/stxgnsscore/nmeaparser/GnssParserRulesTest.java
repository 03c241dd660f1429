/*
 * Checks which framed lines NmeaParser copies into its current state by feeding it ASCII bytes as
 * a receiver stream would. Helper methods build each line as body, '*', two hex digits and CRLF,
 * then read the results back through getCurrent(). The reply test checks the elevation-mask cache
 * entry; the GGA test checks the position fields.
 */
package com.bratania.stxgnsscore.nmeaparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Test;

import app.settings3.Token;

/**
 * The receiver's byte stream as the parser takes it: an "@GNSS" reply lands in the parser state
 * only when its CRC-8 matches (the demo receiver is trusted without it), and an NMEA sentence only
 * when its XOR checksum matches.
 */
public class GnssParserRulesTest {

    /**
     * The CRC is masked to its low byte and printed as two uppercase hex digits, so 0x1A5 becomes
     * "A5".
     */
    private static String reply(String body, int crc) {
        return String.format(Locale.ENGLISH, "%s*%02X\r\n", body, crc & 0xFF);
    }

    private static int crc8(String body) {
        return new Crc8Calc().calc(body.getBytes(StandardCharsets.US_ASCII));
    }

    private static void feed(NmeaParser parser, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        parser.feed(bytes, bytes.length);
    }

    private static Token elevationMask(NmeaParser parser) {
        return (Token) parser.getCurrent().cache.get("@gps.ele_mask");
    }

    @Test
    public void replyIsTakenOnlyWithItsCrc8UnlessTheReceiverIsTheDemo() {
        String body = "@GNSS,GET,GPS.ELE_MASK,OK,15";

        NmeaParser receiver = (NmeaParser) NmeaParserFactory.create(1, "S900");
        // Flipping the lowest bit always gives a CRC that differs from the true one, so this reply
        // must leave no cache entry.
        feed(receiver, reply(body, crc8(body) ^ 0x01));
        assertNull(elevationMask(receiver));
        feed(receiver, reply(body, crc8(body)));
        assertEquals("15", elevationMask(receiver).value);

        NmeaParser demo = (NmeaParser) NmeaParserFactory.create(1, "DEMO");
        feed(demo, reply(body, crc8(body) ^ 0x01));
        assertEquals("15", elevationMask(demo).value);
    }

    @Test
    public void ggaIsTakenOnlyWithItsXorChecksum() {
        String gga = "GNGGA,102030.00,3959.5000000,N,11619.5000000,E,4,18,0.8,52.300,M,-8.100,M,1.0,0001";
        // The XOR runs over every character between '$' and '*', which is why it is computed on
        // the text without the '$'.
        int xor = 0;
        for (char c : gga.toCharArray()) {
            xor ^= c;
        }
        NmeaParser parser = (NmeaParser) NmeaParserFactory.create(1, "S900");
        // The NMEA sentence reuses the reply framing; XOR with 0x10 makes its checksum wrong, so
        // every position field stays zero.
        feed(parser, reply("$" + gga, xor ^ 0x10));
        assertEquals(0, parser.getCurrent().position.satellites);
        assertEquals(0.0, parser.getCurrent().position.latitude, 0.0);

        feed(parser, reply("$" + gga, xor));
        assertEquals(4, parser.getCurrent().position.quality);
        assertEquals(18, parser.getCurrent().position.satellites);
        // The latitude field 3959.5 is degrees and minutes: 39° plus 59.5/60, stored in radians.
        assertEquals(Math.toRadians(39.0 + 59.5 / 60.0), parser.getCurrent().position.latitude, 1e-9);
    }
}
