package fileio;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Little-endian reads from a RandomAccessFile (the BYN geoid grid header and cells, read by
 * GridFileReader3); RandomAccessFile's own readers are big-endian.
 */
public final class BinaryReader {

    private BinaryReader() {
    }

    public static int readInt(RandomAccessFile file) throws IOException {
        return Integer.reverseBytes(file.readInt());
    }

    public static short readShort(RandomAccessFile file) throws IOException {
        return Short.reverseBytes(file.readShort());
    }

    public static double readDouble(RandomAccessFile file) throws IOException {
        return Double.longBitsToDouble(Long.reverseBytes(file.readLong()));
    }

    /** Reads a 4-byte little-endian float field. */
    public static float readFourBytes(RandomAccessFile file) throws IOException {
        return Float.intBitsToFloat(Integer.reverseBytes(file.readInt()));
    }
}
