/*
 * Reads bytes, ints, floats and fixed-width strings in sequence from byteBuffer, each call
 * advancing its position; byteBuffer must be assigned before any read.
 */
package geodesy2;

import encoding.Charsets;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Reads values from a wrapped byte buffer.
 */
public final class ByteReader {

    public byte[] header = new byte[96];
    public ByteBuffer byteBuffer = null;

    protected ByteReader() {
    }

    /**
     * Throws BufferUnderflowException when fewer than count bytes remain.
     */
    public byte[] readBytes(int count) {
        byte[] b = new byte[count];
        byteBuffer.get(b, 0, count);
        return b;
    }

    public float readFloat() {
        return byteBuffer.getFloat();
    }

    public int readInt() {
        return byteBuffer.getInt();
    }

    /**
     * Always consumes exactly maxLen bytes and trims only trailing zero bytes, so "AB" followed by
     * two zeros in a 4-byte field gives "AB"; any exception is printed and yields an empty string.
     */
    public String readString(int maxLen) {
        try {
            byte[] b = new byte[maxLen];
            byteBuffer.get(b, 0, maxLen);
            // trim trailing nulls
            int len = maxLen;
            while (len > 0 && b[len - 1] == 0) len--;
            byte[] trimmed = Arrays.copyOf(b, len);
            return new String(trimmed, Charsets.STRING_CHARSET);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
