/*
 * Sequential reader over a fixed-size byte array wrapped in a ByteBuffer with the chosen byte
 * order. Each read advances the buffer's shared position, so values must be read in the exact
 * order they were laid out.
 */
package geodesy2;

import encoding.Charsets;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class ByteReader2 {
    public final byte [] bytes;
    public final ByteBuffer buffer;

    public ByteReader2(ByteOrder order, int dataSize) {
        bytes = new byte[dataSize];
        buffer = ByteBuffer.wrap(bytes).order(order);
    }
    public byte readByte() {
        return buffer.get();
    }
    public double readDouble() {
        return buffer.getDouble();
    }
    public int readInt() {
        return buffer.getInt();
    }
    /**
     * Always consumes desiredLen bytes even when the text is shorter; if the read fails, for
     * example past the end of the buffer, it prints the stack trace and returns an empty string.
     */
    public String readString(int desiredLen) {
        String s;

        try {
            byte [] stringBytes = new byte[desiredLen];
            buffer.get(stringBytes, 0, desiredLen);
            // Strip trailing zero padding
            while (desiredLen > 0 && stringBytes[desiredLen - 1] == 0)
                --desiredLen;
            stringBytes = Arrays.copyOf(stringBytes, desiredLen);
            s = new String(stringBytes, Charsets.UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
            s = "";
        }
        return s;
    }
}
