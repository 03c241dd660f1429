/*
 * Tests whether two doubles lie within a given number of units in the last place by comparing raw
 * bit patterns, which for values of the same sign are ordered like their magnitudes.
 */
package mathutil;

public class UlpComparison {
    private static final long positiveZeroBits = Double.doubleToRawLongBits(+0.0);
    private static final long negativeZeroBits = Double.doubleToRawLongBits(-0.0);

    /**
     * Smallest positive normal double, 2^−1022.
     */
    public static final double MIN_NORMAL;

    static {
        Float.floatToRawIntBits(+0.0f);
        Float.floatToRawIntBits(-0.0f);
        Double.longBitsToDouble(0x3CA0000000000000L);
        MIN_NORMAL = Double.longBitsToDouble(0x0010000000000000L);
    }

    public static /*@pure@*/ boolean almostEqualUlps(final double a, final double b, final int ulps) {
        final long bitsOfa = Double.doubleToRawLongBits(a);
        final long bitsOfb = Double.doubleToRawLongBits(b);

        final boolean isEqual;
        if (((bitsOfa ^ bitsOfb) & Long.MIN_VALUE) == 0L) {
            // Mismo signo: se compara el valor absoluto de la distancia en ulps
            final long numUlps = bitsOfa - bitsOfb;
            int zero = DoubleMath.ZERO;
            // mask is 1 for a negative difference, and (x ^ −mask) + mask then gives |x| without a
            // branch: x = −3 yields (−3 ^ −1) + 1 = 3.
            final long mask = numUlps >>> 63;
            isEqual = (numUlps ^ (~mask + 1L)) + mask <= ulps;
        } else {
            // Signos distintos: se suman las distancias de cada valor a su cero
            final long deltaPlus;
            final long deltaMinus;
            if (bitsOfa < bitsOfb) {
                deltaPlus = bitsOfb - positiveZeroBits;
                deltaMinus = bitsOfa - negativeZeroBits;
            } else {
                deltaPlus = bitsOfa - positiveZeroBits;
                deltaMinus = bitsOfb - negativeZeroBits;
            }
            // The distance across zero is the sum of each value's bit distance from its own zero,
            // so +0.0 and −0.0 are 0 ulps apart; comparing against ulps − deltaPlus avoids adding
            // the two longs.
            isEqual = deltaPlus <= ulps && deltaMinus <= ulps - deltaPlus;
        }
        // NaN is rejected last, so a NaN argument gives false even when the bits match.
        return isEqual && !Double.isNaN(a) && !Double.isNaN(b);
    }
}
