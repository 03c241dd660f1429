/*
 * Renders the bytes of a BufferSource as uppercase hex pairs, using lookup tables built once in
 * the static initialiser.
 */
package buffer;

import format.Format;

class HexDump {
    private static final byte[] HIGH_NIBBLE_HEX;
    private static final byte[] LOW_NIBBLE_HEX;

    static {
        byte[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        byte[] highNibbleHex = new byte[256];
        byte[] lowNibbleHex = new byte[256];
        for (int i = 0; i < 256; i++) {
            // Each byte value indexes both tables; for example 0xAB gives 'A' from the high table
            // and 'B' from the low one.
            highNibbleHex[i] = hexDigits[i >>> 4];
            lowNibbleHex[i] = hexDigits[i & 15];
        }
        HIGH_NIBBLE_HEX = highNibbleHex;
        LOW_NIBBLE_HEX = lowNibbleHex;
    }

    // Dumps up to lengthLimit readable bytes as space-separated hex, leaving the reader index unchanged
    public static String dump(BufferSource buf, int lengthLimit) {
        if (lengthLimit != 0) {
            boolean truncate;
            if (buf.readableBytes() > lengthLimit) truncate = true;
            else truncate = false;

            // With 5 readable bytes and a limit of 3, the output is three pairs followed by "...";
            // with 2 readable bytes, the limit drops to 2 and no suffix is added.
            if (!truncate)
                lengthLimit = buf.readableBytes();

            if (lengthLimit == 0)
                return "empty";

            // Allows room for two digits and a separator per byte, plus the three-character
            // suffix.
            StringBuilder dump = new StringBuilder(3 * lengthLimit + 3);

            int readerPosition = buf.readerIndex();
            int v = buf.readByte() & 255;
            dump.append((char) HIGH_NIBBLE_HEX[v]);
            dump.append((char) LOW_NIBBLE_HEX[v]);
            while (--lengthLimit > 0) {
                dump.append(' ');
                v = buf.readByte() & 255;
                dump.append((char) HIGH_NIBBLE_HEX[v]);
                dump.append((char) LOW_NIBBLE_HEX[v]);
            }
            // Restoring the saved index means the dump does not consume the bytes for the caller.
            buf.setReaderIndex(readerPosition);

            if (truncate) dump.append("...");
            return dump.toString();
        } else throw new IllegalArgumentException(
                Format.format("lengthLimit: ", lengthLimit, " (expected: 1+)"));
    }
}
