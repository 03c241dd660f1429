/*
 * Checks that NmeaConfigGroup turns a ConfigSettings into UBX packets for one port and device id,
 * which the test collects in index order through items(). The first test selects GGA and a 200 ms
 * rate and inspects the sentence configs and the CFG-RATE frame. The others check that the
 * sentences-off switch disables every sentence, read the per-constellation enable bytes out of the
 * CFG-GNSS frames, and map intervals to PulseRate values. Each test builds its own settings, so no
 * state is shared between them.
 */
package app.gnss.ubx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The receiver set-up that the connect screens send to u-blox receivers: the config group turns
 * the settings into UBX frames that parse back with a valid checksum.
 */
public class NmeaConfigGroupTest {

    /**
     * Walks getItem from 0 up to getItemCount, so the list keeps the group's order. A group with
     * no items gives an empty list.
     */
    private static List<UbxPacket> items(ConfigGroup group) {
        List<UbxPacket> list = new ArrayList<>();
        for (int i = 0; i < group.getItemCount(); i++) list.add(group.getItem(i));
        return list;
    }

    @Test
    public void nmeaSentencesAndRateBecomeValidUbxFrames() {
        ConfigSettings settings = new ConfigSettings();
        settings.nmeaEnabled = true;
        settings.gga = true;
        settings.rateEnabled = true;
        settings.rateOverride = true;
        settings.rate = PulseRate.fromIntervalMs(200);   // 5 Hz

        List<UbxPacket> list = items(new NmeaConfigGroup(7, PortId.I2C, settings));

        int sentences = 0;
        // gsvOn starts true, so the assertFalse below fails both when no GSV config is sent and
        // when GSV is on. ggaOn starts false, so GGA must be found and enabled.
        boolean ggaOn = false, gsvOn = true;
        RateMessage rate = null;
        for (UbxPacket p : list) {
            // Every packet carries the id given to the NmeaConfigGroup constructor, 7 here.
            assertEquals(7, p.getId());
            if (p instanceof NmeaSentenceConfig) {
                sentences++;
                NmeaSentenceConfig s = (NmeaSentenceConfig) p;
                if (s.getName().equals("GGA")) ggaOn = s.isEnabled();
                if (s.getName().equals("GSV")) gsvOn = s.isEnabled();
            }
            if (p instanceof RateMessage) rate = (RateMessage) p;
        }
        // Eight sentence configs come out although only GGA was selected, so unselected sentences
        // such as GSV are sent too, switched off.
        assertEquals(8, sentences);
        assertTrue(ggaOn);
        assertFalse(gsvOn);
        assertNotNull(rate);

        // CFG-RATE: 200 ms measurement period, and the frame parses back whole
        byte[] bytes = rate.toBytes();
        // Parsing from offset 0 over the whole buffer must give a complete message whose length is
        // the full buffer, so the checksum matches and no bytes are left over.
        UbxMessage.ParseResult r = UbxMessage.parse(0, bytes.length, bytes, new UbxMessage.ParseResult());
        assertEquals(UbxMessage.PARSE_MESSAGE, r.status);
        assertEquals(bytes.length, r.length);
        // Bytes 6 and 7 are the first payload bytes after the 6-byte UBX frame start (two sync
        // bytes, class, id and a 2-byte length), read little-endian: 200 is 0xC8 low and 0x00
        // high.
        assertEquals(200, (bytes[6] & 0xff) | ((bytes[7] & 0xff) << 8));
    }

    @Test
    public void sentencesOffSwitchesEverySentenceOff() {
        ConfigSettings settings = new ConfigSettings();
        settings.nmeaEnabled = true;
        settings.gga = settings.rmc = true;
        settings.nmeaSentencesOff = true;
        for (UbxPacket p : items(new NmeaConfigGroup(1, PortId.I2C, settings))) {
            if (p instanceof NmeaSentenceConfig) assertFalse(((NmeaSentenceConfig) p).isEnabled());
        }
    }

    @Test
    public void galileoAndQzssWithoutBeidouEnableTheirOwnBlocks() {
        ConfigSettings settings = new ConfigSettings();
        settings.gnssEnabled = true;
        settings.gps = settings.galileo = settings.qzss = true;
        byte[] enabledById = new byte[7];
        for (UbxPacket p : items(new NmeaConfigGroup(1, PortId.I2C, settings))) {
            if (!(p instanceof GnssConfigMessage)) continue;
            // CFG-GNSS: 6 frame bytes, 4 header bytes, then 8-byte blocks of gnssId .. flags
            byte[] bytes = p.toBytes();
            // Starts at 10 and steps 8. It stops before the 2 trailing checksum bytes and stores
            // byte b+4, the first flags byte, under the block's gnssId byte. The enable bit is
            // therefore read as 1 or 0, and an id with no block stays 0.
            for (int b = 10; b + 8 <= bytes.length - 2; b += 8) enabledById[bytes[b]] = bytes[b + 4];
        }
        assertEquals(1, enabledById[2]);   // Galileo
        assertEquals(0, enabledById[3]);   // BeiDou
        assertEquals(1, enabledById[5]);   // QZSS
    }

    @Test
    public void intervalMapsToTheFastestRateThatFits() {
        // A 3000 ms interval, slower than 1 Hz, still maps to OneHz, and 0 ms gives ZeroHz.
        assertEquals(PulseRate.OneHz, PulseRate.fromIntervalMs(1000));
        assertEquals(PulseRate.TenHz, PulseRate.fromIntervalMs(100));
        assertEquals(PulseRate.OneHz, PulseRate.fromIntervalMs(3000));
        assertEquals(PulseRate.ZeroHz, PulseRate.fromIntervalMs(0));
    }
}
