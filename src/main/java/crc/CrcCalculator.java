/*
 * Computes a CRC bit by bit, most significant bit first: each input byte, reflected beforehand
 * when reflectIn is set, is shifted into a register kept to width bits by mask. The final register
 * is reflected when reflectOut is set and then XORed with xorOut. A calculator keeps no state
 * between calls, so compute can be repeated.
 */
package crc;

/**
 * A CRC of up to 64 bits over a byte range, by the Rocksoft parameter model (width, polynomial,
 * initial value, reflected input and output, final XOR).
 */
public class CrcCalculator {

    /** The parameters of one CRC. */
    public static final class Parameters {
        public final int width;
        public final long polynomial;
        public final long init;
        public final boolean reflectIn;
        public final boolean reflectOut;
        public final long xorOut;

        public Parameters(int width, long polynomial, long init, boolean reflectIn, boolean reflectOut, long xorOut) {
            this.width = width;
            this.polynomial = polynomial;
            this.init = init;
            this.reflectIn = reflectIn;
            this.reflectOut = reflectOut;
            this.xorOut = xorOut;
        }
    }

    private final Parameters params;
    private final long mask;

    public CrcCalculator(Parameters params) {
        this.params = params;
        // Width 8 gives 0xFF; a width of 64 or more gives all ones, since 1L shifted by 64 wraps
        // to 1 and would give 0.
        this.mask = params.width >= 64 ? -1L : (1L << params.width) - 1;
    }

    /**
     * Mirrors the low bits: reflect(0x01, 8) is 0x80 and reflect(0b110, 3) is 0b011; bits at or
     * above bits are dropped.
     */
    private static long reflect(long value, int bits) {
        long r = 0;
        for (int i = 0; i < bits; i++) {
            if ((value & (1L << i)) != 0) {
                r |= 1L << (bits - 1 - i);
            }
        }
        return r;
    }

    public long compute(byte[] data, int offset, int length) {
        long top = 1L << (params.width - 1);
        long crc = params.init & mask;
        for (int i = offset; i < offset + length; i++) {
            long b = data[i] & 0xFF;
            if (params.reflectIn) {
                b = reflect(b, 8);
            }
            for (int k = 7; k >= 0; k--) {
                // The != tests bind tighter than ^, so this XORs two booleans: the next data bit
                // and the register's top bit.
                boolean bit = ((b >>> k) & 1) != 0 ^ (crc & top) != 0;
                crc = (crc << 1) & mask;
                if (bit) {
                    crc ^= params.polynomial;
                }
            }
        }
        if (params.reflectOut) {
            crc = reflect(crc, params.width);
        }
        return (crc ^ params.xorOut) & mask;
    }
}
