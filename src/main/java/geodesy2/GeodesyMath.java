package geodesy2;

import shapelock.HarmonicMath;
import unnamed.ArithmeticSeries;
import unnamed.GeodeticHelper;

public final class GeodesyMath {
    // Eight harmonic series coefficients as polynomials in the ratio n
    private static void computeSeries(double ratio, double[] coeffs) {
        // The lowest power of n in coeffs[k] is n^(k+1). So every coefficient is zero when n is
        // zero, and the series then leaves its angle unchanged.
        double ratio2 = Math.pow(ratio, 2D);
        double ratio3 = Math.pow(ratio, 3D);
        double ratio4 = Math.pow(ratio, 4D);
        double ratio5 = Math.pow(ratio, 5D);
        double ratio6 = Math.pow(ratio, 6D);
        double ratio7 = Math.pow(ratio, 7D);
        double ratio8 = Math.pow(ratio, 8D);
        coeffs[0] = 0.13967600343088624D * ratio7 + (0.158203125D * ratio5
                + (0.002777777777777778D * ratio4 + (0.6666666666666666D * ratio2 + ratio * -0.5D - 0.3854166666666667D * ratio3))
                - 0.15905919312169312D * ratio6) - 0.11728137696050643D * ratio8;
        coeffs[1] = 0.2890188388723545D * ratio6 + (0.3034722222222222D * ratio4
                + (ratio2 * -0.020833333333333332D - 0.06666666666666667D * ratio3) - 0.4380952380952381D * ratio5)
                - 0.04285796957671958D * ratio7 - 0.07104472954787625D * ratio8;
        coeffs[2] = 0.3639893916847042D * ratio8 + (0.046651785714285715D * ratio5
                + (0.04404761904761905D * ratio4 + ratio3 * -0.035416666666666666D) - 0.06138668430335097D * ratio6
                - 0.15952069210207231D * ratio7);
        coeffs[3] = 0.11439745921516754D * ratio6 + (0.021825396825396824D * ratio5 + ratio4 * -0.02726314484126984D)
                - 0.1869933461600128D * ratio7 - 0.042295589017865495D * ratio8;
        coeffs[4] = 0.1253518412047058D * ratio7 + (0.027268468414301746D * ratio6 + ratio5 * -0.02841641865079365D)
                - 0.1838313515830877D * ratio8;
        coeffs[5] = 0.17070029912733595D * ratio8 + (0.031533210231126894D * ratio7 + ratio6 * -0.03233083094085698D);
        coeffs[6] = 0.03993272440972094D * ratio8 + ratio7 * -0.03973552796306703D;
        coeffs[7] = ratio8 * -0.05155756577373631D;
    }

    public static void forward(ForwardState paramForwardState) {
        EccentricityTerms localEccentricityTerms = paramForwardState.ellipsoid;
        double d1 = localEccentricityTerms.base;
        double d3 = paramForwardState.scale;
        double d4 = paramForwardState.latitude;
        double d5 = paramForwardState.longitude;
        double d6 = paramForwardState.originLongitude;
        double d7 = localEccentricityTerms.ratio;
        double d8 = Math.pow(d7, 2D);
        double d9 = Math.pow(d7, 3D);
        double d10 = Math.pow(d7, 4D);
        double d11 = Math.pow(d7, 5D);
        double d12 = Math.pow(d7, 6D);
        double d13 = Math.pow(d7, 7D);
        double d14 = Math.pow(d7, 8D);
        // This is the longitude relative to the origin meridian; every later term uses only this
        // difference.
        double d16 = d5 - d6;
        double d17 = Math.cos(d16);
        // series radius scaled by base / (1 + n)
        double d18 = ArithmeticSeries.scaledSum(d14, 0.00152587890625D,
                0.00390625D * d12 + (0.015625D * d10 + (0.25D * d8 + 1.0D)), d1 / (d7 + 1.0D));
        double d19 = androidx.appcompat.app.SinMultipleTermSum.sinOfMultipleTimesPlus(d4, 8D, d10 * 0.615234375D,
                androidx.appcompat.app.SinMultipleTermSum.sinOfMultipleTimesPlus(d4, 6D, d9 * -0.7291666666666666D,
                androidx.appcompat.app.SinMultipleTermSum.sinOfMultipleTimesPlus(d4, 4D, 0.9375D * d8 - 0.46875D * d10,
                androidx.appcompat.app.SinMultipleTermSum.sinOfMultipleTimesPlus(d4, 2D, 0.5625D * d9 + -1.5D * d7, d4))));
        double[] arrayOfDouble = new double[8];
        computeSeries(d7, arrayOfDouble);
        // Every harmonic takes the starting value d19 as its argument, not the running sum.
        // coeffs[i - 1] goes with sin(2i·d19).
        double d20 = d19;
        for (int i = 1; i <= 8; i++)
            d20 = Math.sin(i * 2 * d19) * arrayOfDouble[i - 1] + d20;
        double d21 = StrictMath.tan(d20);
        // Using atan of a quotient rather than atan2 keeps this angle within ±π/2. When the cosine
        // of the difference is zero, the quotient is infinite and atan yields ±π/2.
        double d22 = Math.atan(d21 / d17) * d1;
        // If the longitude difference is zero, the sine is zero. Then this term and every sinh
        // term below are zero, and the easting reduces to falseEasting.
        double d23 = GeodeticHelper.asinh(Math.sin(d16) / Math.sqrt(d17 * d17 + d21 * d21)) * d1;
        // These are eight coefficients, d24 to d31, for the harmonics 2 through 16 used below,
        // each a polynomial in n up to n⁸.
        double d24 = d13 * 0.1864278480489418D + (d12 * 0.20875661375661375D + (0.22777777777777777D * d10
                + (0.3125D * d9 + (d7 * 0.5D - 0.6666666666666666D * d8)) - d11 * 0.4409722222222222D))
                - 0.37350220064877804D * d14;
        double d25 = 0.8497063021292622D * d14 + (0.4780902777777778D * d13 + (0.44603174603174606D * d11
                + (d10 * 0.38680555555555557D + (d8 * 0.2708333333333333D - 0.6D * d9)) - d12 * 1.0248393063822752D));
        double d26 = 0.9981064489137406D * d14 + (d12 * 0.9237378747795415D
                + (0.5603050595238095D * d11 + (0.25416666666666665D * d9 - 0.7357142857142858D * d10))
                - 2.311452098489859D * d13);
        double d27 = 1.9529621612954946D * d13
                + (0.9096203979276896D * d12 + (0.30729786706349205D * d10 - 1.0654761904761905D * d11))
                - 5.242170513235237D * d14;
        double d28 = 4.184045119939217D * d14
                + (1.6050354894430414D * d13 + (0.4306671626984127D * d11 - 1.713007555715889D * d12));
        double d29 = 3.01475845168321D * d14 + (0.6650675310896665D * d12 - 2.9586039924581593D * d13);
        double d30 = 1.100069482745264D * d13 - 5.3829705849063485D * d14;
        double d31 = 1.9151617577185567D * d14;
        // Dividing by base undoes the scaling applied two lines above, so base must be nonzero.
        double d32 = d22 / d1;
        double d33 = d23 / d1;
        // Easting terms pair sinh with cos, and the northing terms below pair cosh with sin, using
        // the same multiples and coefficients.
        double d34 = Math.sinh(2D * d33) * (Math.cos(d32 * 2D) * d24);
        d34 = Math.sinh(4D * d33) * (Math.cos(d32 * 4D) * d25) + d34;
        d34 = Math.sinh(6D * d33) * (Math.cos(d32 * 6D) * d26) + d34;
        d34 = Math.sinh(8D * d33) * (Math.cos(d32 * 8D) * d27) + d34;
        d34 = Math.sinh(10D * d33) * (Math.cos(d32 * 10D) * d28) + d34;
        d34 = Math.sinh(12D * d33) * (Math.cos(d32 * 12D) * d29) + d34;
        d34 = Math.sinh(14D * d33) * (Math.cos(d32 * 14D) * d30) + d34;
        d34 = Math.sinh(16D * d33) * (Math.cos(d32 * 16D) * d31) + d34;
        double d35 = Math.cosh(2D * d33) * (Math.sin(d32 * 2D) * d24);
        d35 = Math.cosh(4D * d33) * (Math.sin(d32 * 4D) * d25) + d35;
        d35 = Math.cosh(6D * d33) * (Math.sin(d32 * 6D) * d26) + d35;
        d35 = Math.cosh(8D * d33) * (Math.sin(d32 * 8D) * d27) + d35;
        d35 = Math.cosh(10D * d33) * (Math.sin(d32 * 10D) * d28) + d35;
        d35 = Math.cosh(12D * d33) * (Math.sin(d32 * 12D) * d29) + d35;
        d35 = Math.cosh(14D * d33) * (Math.sin(d32 * 14D) * d30) + d35;
        d35 = Math.cosh(16D * d33) * (Math.sin(d32 * 16D) * d31) + d35;
        // Both outputs are (angle + series) × radius × scale, plus the false offset.
        paramForwardState.easting = (d33 + d34) * d18 * d3 + paramForwardState.falseEasting;
        paramForwardState.northing = (d32 + d35) * d18 * d3 + paramForwardState.falseNorthing;
    }

    public static void inverse(InverseState paramInverseState) {
        EccentricityTerms localEccentricityTerms = paramInverseState.ellipsoid;
        double d1 = localEccentricityTerms.base;
        double d2 = Math.sqrt(localEccentricityTerms.factor);
        double d3 = localEccentricityTerms.ratio;
        double d4 = Math.pow(d3, 2D);
        double d5 = Math.pow(d3, 3D);
        double d6 = Math.pow(d3, 4D);
        double d7 = Math.pow(d3, 5D);
        double d8 = Math.pow(d3, 6D);
        double d9 = Math.pow(d3, 7D);
        double d10 = Math.pow(d3, 8D);
        double d11 = paramInverseState.scale;
        double d12 = paramInverseState.originLongitude;
        // The false offsets are removed first, then scale and the same radius as in forward are
        // divided out. A zero scale or radius therefore feeds infinite or NaN values to the
        // series.
        double d13 = (paramInverseState.easting - paramInverseState.falseEasting) / d11;
        double d14 = (paramInverseState.northing - paramInverseState.falseNorthing) / d11;
        d1 = d1 / (1.0D + d3);
        double d15 = ArithmeticSeries.scaledSum(d10, 0.00152587890625D,
                0.00390625D * d8 + (0.015625D * d6 + (0.25D * d4 + 1.0D)), d1);
        double[] arrayOfDouble = new double[8];
        // The same eight coefficients as in forward are reused for the reverse series.
        computeSeries(d3, arrayOfDouble);
        d14 /= d15;
        d13 /= d15;
        // d1 accumulates the easting-side angle and d3 the northing-side one, both starting from
        // the scaled inputs.
        d1 = d13;
        d3 = d14;
        for (int i = 1; i <= 8; i++) {
            double d17 = HarmonicMath.harmonicAngle(2D * i, 2D * i, 2D * i, d14);
            d15 = arrayOfDouble[(i - 1)] * Math.sin(d17);
            d3 += d15 * Math.cosh(2D * i * d13);
            d15 = arrayOfDouble[(i - 1)] * Math.cos(d17);
            d1 += d15 * Math.sinh(2D * i * d13);
        }
        d13 = Math.sinh(d1);
        d14 = Math.cos(d3);
        // Using atan rather than atan2 limits the longitude offset to ±π/2 from the origin.
        d1 = Math.atan(d13 / d14);
        d3 = Math.sin(d3) / Math.sqrt(d14 * d14 + d13 * d13);
        // d16 keeps the target value that the Newton loop must reproduce.
        double d16 = d3;
        // Newton iteration for the tangent of the latitude
        do {
            // The loop stops only when two successive estimates differ by less than 1e-14. There
            // is no iteration cap, and a NaN estimate never satisfies the test.
            d15 = d3;
            d10 = d15 * d15 + 1.0D;
            d7 = Math.sinh(d2 * GeodeticHelper.atanh(d2 * d15 / Math.sqrt(d10)));
            d13 = d7 * d7;
            d14 = 1.0D + d13;
            // This is the residual between the value produced by estimate d15 and the target d16.
            d14 = d15 * Math.sqrt(d14) - Math.sqrt(d10) * d7 - d16;
            d6 = Math.sqrt(d13 + 1.0D);
            // d13 is reused here for 1 − d2², part of the derivative in the step below.
            d13 = 1.0D - d2 * d2;
            d3 = d15 - d14 / (Math.sqrt(d10) * d13 / (d13 * d15 * d15 + 1.0D) * (d6 * Math.sqrt(d10) - d7 * d15));
        } while (!(Math.abs(d3 - d15) < 1.0E-14D));
        // The loop solves for the tangent of latitude, so atan gives a latitude within ±π/2.
        paramInverseState.latitude = Math.atan(d3);
        paramInverseState.longitude = (d12 + d1);
    }

    public static class InverseState {
        public EccentricityTerms ellipsoid;
        public double originLongitude;
        public double scale;
        public double easting;
        public double falseEasting;
        public double northing;
        public double falseNorthing;
        public double latitude;
        public double longitude;

        public InverseState() {
        }
    }

    public static class ForwardState {
        public EccentricityTerms ellipsoid;
        public double originLongitude;
        public double scale;
        public double latitude;
        public double longitude;
        public double easting;
        public double falseEasting;
        public double northing;
        public double falseNorthing;

        public ForwardState() {
        }
    }
}
