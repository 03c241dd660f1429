package app.serial2;

import java.nio.charset.StandardCharsets;

/** The check value of serial codes: CRC-16/CCITT (polynomial 0x1021, start 0xFFFF) of the text's bytes. */
final class Checksum {

    private Checksum() {
    }

    static int checksum(String text) {
        int crc = 0xFFFF;
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
