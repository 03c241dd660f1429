/*
 * Pairs a byte array with a ByteBuffer wrapping it in the given byte order, so both share the same
 * bytes.
 */
package geodesy2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A byte array wrapped with a ByteBuffer.
 */
public final class ByteBufferWrapper {
    public byte[] data = null;
    public ByteBuffer buffer = null;

    public ByteBufferWrapper(int size, ByteOrder byteOrder) {
        // Four bytes per size unit: size 3 gives 12 bytes.
        data = new byte[size * 4];
        buffer = ByteBuffer.wrap(data).order(byteOrder);
    }
}
