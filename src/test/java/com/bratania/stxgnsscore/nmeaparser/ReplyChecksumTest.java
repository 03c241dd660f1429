package com.bratania.stxgnsscore.nmeaparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The receiver's "@" replies carry CRC-8/ROHC over the text before '*', and GnssParser accepts a
 * reply only when Crc8Calc gives the same value.
 */
public class ReplyChecksumTest {

    @Test
    public void crc8IsRohcAndCatchesAChangedCharacter() {
        Crc8Calc crc = new Crc8Calc();
        // The standard check value of CRC-8/ROHC.
        assertEquals(0xD0, crc.calc("123456789".getBytes(StandardCharsets.US_ASCII)));

        int good = crc.calc("@GNSS,SET,GPS.ELE_MASK,10,OK".getBytes(StandardCharsets.US_ASCII));
        int changed = crc.calc("@GNSS,SET,GPS.ELE_MASK,15,OK".getBytes(StandardCharsets.US_ASCII));
        assertNotEquals(good, changed);
        assertEquals(good, crc.calc("@GNSS,SET,GPS.ELE_MASK,10,OK".getBytes(StandardCharsets.US_ASCII)));
    }
}
