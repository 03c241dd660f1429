package util;

/**
 * Reads 32-bit integers out of byte arrays in either byte order.
 */
public final class MathUtils {
    private MathUtils() {
    }

    /** The int of the four bytes at offset, most significant first. */
    public static int readIntBigEndian(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    /** The int of the four bytes at offset, least significant first. */
    public static int readIntLittleEndian(byte[] data, int offset) {
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8)
                | ((data[offset + 2] & 0xFF) << 16) | ((data[offset + 3] & 0xFF) << 24);
    }
}
