/*
 * Static double helpers that work on the IEEE 754 bit layout: absolute value by clearing the sign
 * bit, max with NaN and signed-zero handling, power-of-two scaling that covers subnormal and
 * overflowing results, and a hypotenuse that rescales its inputs to avoid overflow.
 */
package mathutil;

public class DoubleMath {

    public static final int ZERO;

    static {
        ZERO = 0;
        StrictMath.log(Double.MAX_VALUE);
    }

    /*@pure@*/ public static double abs(final double x) {
        // Clearing bit 63 gives |x| for every input, so −0.0 becomes 0.0 and NaN stays NaN.
        return Double.longBitsToDouble(Double.doubleToRawLongBits(x) & Long.MAX_VALUE);
    }

    /*@pure@*/ public static int min(final int a, final int b) {
        if (a <= b) {
            return a;
        } else {
            return b;
        }
    }

    public /*@pure@*/ static double hypot(double x, double y) {
        // Infinity is checked before NaN, so hypot(∞, NaN) is +∞.
        if (Double.isInfinite(x) || Double.isInfinite(y)) return Double.POSITIVE_INFINITY;
        if (Double.isNaN(x) || Double.isNaN(y)) return Double.NaN;

        final int exp0 = (int) ((Double.doubleToRawLongBits(x) >>> 52) & 0x7FFL) - 1023;
        final int exp1 = (int) ((Double.doubleToRawLongBits(y) >>> 52) & 0x7FFL) - 1023;

        // With exponents more than 27 apart, the smaller value squared falls below half an ulp of
        // the larger one squared, so the larger magnitude is the result.
        if (exp0 > exp1 + 27) return abs(x);
        if (exp1 > exp0 + 27) return abs(y);

        final int exp2;
        // Scaling both by 2^−exp2 brings them near 1 so the squares neither overflow nor
        // underflow; 3e200 and 4e200 scale down, give 5·2^−exp2·1e200, and scale back to 5e200.
        exp2 = (exp0 + exp1) / 2;
        x = scalb(x, -exp2);
        y = scalb(y, -exp2);
        return scalb(Math.sqrt(x * x + y * y), exp2);
    }


    public static final double max(final double a, final double b) {
        // Every comparison fails only for NaN, which the a != b branch returns as NaN; equal
        // values reach the bit test, so max(−0.0, 0.0) returns b, which is 0.0.
        if (a > b) {
            return a;
        } else if (a < b) {
            return b;
        } else if (a != b) {
            return Double.NaN;
        } else if (Double.doubleToRawLongBits(a) == 0x8000000000000000L) {
            return b;   // This handles signed zeroes:  max(0.0, -0.0) == 0.0.
        } else {
            return a;
        }
    }


    public static double scalb(final double d, final int scaleFactor) {
        final int MIN_COEFF = 1023;
        final int MAX_COEFF = 1024;
        // For −1022 to 1023, 2^scaleFactor is a normal double built from its exponent bits, so one
        // multiply suffices; scaleFactor 3 gives bits 1026 << 52, which is 8.0.
        if (scaleFactor > -MIN_COEFF && scaleFactor < MAX_COEFF) {
            return d * Double.longBitsToDouble(((long) (scaleFactor + 1023)) << 52);
        }

        if (Double.isNaN(d) || Double.isInfinite(d) || d == 0) {
            return d;
        }

        // Past these limits no finite nonzero double remains, so the signed zero or infinity is
        // returned directly.
        if (scaleFactor < -2098) {
            return d > 0.0 ? +0.0 : -0.0;
        }
        if (scaleFactor > 2097) {
            return d > 0.0 ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
        }


        long bits = Double.doubleToRawLongBits(d);
        final long sign = bits & 0x8000000000000000L;
        int exponent = (int) (bits >>> 52) & 0x7ff;
        long mantissa = bits & 0x000fffffffffffffL;
        int exp = exponent + scaleFactor;

        // When scaling down, a positive biased exponent stays normal, and exp ≤ −53 underflows to
        // a signed zero; in between, the shift of 1 − exp rounds up when the highest bit shifted
        // out is 1.
        if (scaleFactor < 0) {
            if (exp > 0) {
                return Double.longBitsToDouble(sign | ((long) exp << 52) | mantissa);
            } else if (exp > -53) {
                // Resultado subnormal: se desplaza la mantisa completa y se redondea
                mantissa |= (1L << 52);
                long shifted = mantissa >>> (1 - exp);
                if (((1L << (-exp)) & mantissa) != 0L) {
                    shifted++;
                }
                return Double.longBitsToDouble(shifted | sign);
            } else {
                return (sign == 0L ? 0.0 : -0.0);
            }
        }

        // The ++exp after the left shifts is needed because subnormals are scaled as if their
        // exponent field were 1, not 0.
        if (exponent == 0x000) {
            // Entrada subnormal: se normaliza la mantisa
            while ((mantissa >>> 52) != 1L) {
                mantissa <<= 1;
                --exp;
            }
            ++exp;
            mantissa &= 0x000fffffffffffffL;
            if (exp < 0x7ff) {
                return Double.longBitsToDouble(sign | ((long) exp << 52) | mantissa);
            } else {
                return (sign == 0L ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY);
            }
        }

        // A biased exponent of 0x7ff or more would encode infinity or NaN, so it becomes a signed
        // infinity.
        if (exp < 0x7ff) {
            return Double.longBitsToDouble(sign | ((long) exp << 52) | mantissa);
        } else {
            return (sign == 0L ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY);
        }

    }

}
