package w0;

/**
 * Little-endian 16-bit words of CAN payloads: the bytes arrive as unsigned values (0..255,
 * CanPacket.getWordAt), low byte first.
 */
public final class ByteMath {

    private ByteMath() {
    }

    /** The signed 16-bit word of a low and a high payload byte. */
    public static short toWord(short low, short high) {
        return (short) ((low & 0xff) | ((high & 0xff) << 8));
    }

    /** The same signed word, as CanMessages reads positions. */
    public static int fromBytes(short low, short high) {
        return toWord(low, high);
    }

    /** value * scale rounded to the nearest integer (the low 16 bits are what is sent). */
    public static int scaleSigned(double value, double scale) {
        return (int) Math.round(value * scale);
    }

    /** value * scale rounded to the nearest integer, for values that are never negative. */
    public static int scaleUnsigned(double value, double scale) {
        return (int) Math.round(Math.abs(value) * scale);
    }
}
