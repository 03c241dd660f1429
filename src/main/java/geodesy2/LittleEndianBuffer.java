package geodesy2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Read/write helper for data in little-endian byte order
 */
public final class LittleEndianBuffer {

    public byte[] data = null;
    public ByteBuffer buffer = null;

    /**
     * Constructor for fields buffer
     */
    public LittleEndianBuffer(final int fieldCount) {
        // Allocate byte buffer for data
        data = new byte[fieldCount * 4];
        // wrap does not copy, so data and buffer share bytes; three fields give 12 bytes.
        buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }
}
