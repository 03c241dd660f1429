/*
 * Converts latitude and longitude to easting and northing and back, using trigonometric and
 * hyperbolic series whose coefficients are polynomials in the ellipsoid's ratio n up to n⁸.
 * forward and inverse each read their inputs from a mutable state object and write their results
 * into fields of that same object, so the ellipsoid, origin longitude, scale and false offsets
 * must be set before either call. Both directions share computeSeries and build the same radius
 * from n and the semi-major axis. All angles are in radians.
 */
package geodesy2;

import shapelock.HarmonicMath;
import unnamed.ArithmeticSeries;
import unnamed.GeodeticHelper;

public final class GeodesyMath {
    // Eight harmonic series coefficients as polynomials in the ratio n
    private static void computeSeries(double ratio, double[] coeffs) {
        // Writes into coeffs in place, so the array needs at least eight elements. coeffs[k] has
        // no power of n below k + 1, so for small n the later entries shrink quickly, and with n =
        // 0 all eight are zero.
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

    /**
     * Latitude becomes startAngle through nested sine terms and is corrected by the computeSeries
     * harmonics. It is then combined with the longitude offset through atan and asinh. The
     * harmonics coeff2 to coeff16 are added last, and each sum is multiplied by radius and scale.
     */
    public static void forward(ForwardState state) {
        EccentricityTerms ellipsoid = state.ellipsoid;
        double semiMajor = ellipsoid.base;
        double scale = state.scale;
        double latitude = state.latitude;
        double n = ellipsoid.ratio;
        double n2 = Math.pow(n, 2D);
        double n3 = Math.pow(n, 3D);
        double n4 = Math.pow(n, 4D);
        double n5 = Math.pow(n, 5D);
        double n6 = Math.pow(n, 6D);
        double n7 = Math.pow(n, 7D);
        double n8 = Math.pow(n, 8D);
        double deltaLongitude = state.longitude - state.originLongitude;
        double cosDeltaLongitude = Math.cos(deltaLongitude);
        // series radius scaled by semiMajor / (1 + n)
        double radius = ArithmeticSeries.scaledSum(n8, 0.00152587890625D,
                0.00390625D * n6 + (0.015625D * n4 + (0.25D * n2 + 1.0D)), semiMajor / (n + 1.0D));
        // Each nested call receives latitude, a multiple (2, 4, 6 or 8), a weight in n and the
        // result of the inner call, with latitude itself innermost. With n = 0 every weight is
        // zero.
        double startAngle = androidx.appcompat.app.SinMultipleTermSum.sinOfMultipleTimesPlus(latitude, 8D, n4 * 0.615234375D,
                androidx.appcompat.app.SinMultipleTermSum.sinOfMultipleTimesPlus(latitude, 6D, n3 * -0.7291666666666666D,
                androidx.appcompat.app.SinMultipleTermSum.sinOfMultipleTimesPlus(latitude, 4D, 0.9375D * n2 - 0.46875D * n4,
                androidx.appcompat.app.SinMultipleTermSum.sinOfMultipleTimesPlus(latitude, 2D, 0.5625D * n3 + -1.5D * n, latitude))));
        double[] coeffs = new double[8];
        computeSeries(n, coeffs);
        // Every harmonic takes the starting value startAngle as its argument, not the running sum.
        // coeffs[i - 1] goes with sin(2i·startAngle).
        double angle = startAngle;
        // inverse calls computeSeries with the same n, so it uses these same coefficients. With n
        // = 0 they are all zero, and angle stays at startAngle.
        for (int i = 1; i <= 8; i++)
            angle = Math.sin(i * 2 * startAngle) * coeffs[i - 1] + angle;
        double tanAngle = StrictMath.tan(angle);
        // Math.atan only returns values in (−π/2, π/2), so once the cosine of the offset turns
        // negative beyond ±90°, the quotient and the result change sign.
        double scaledNorthingAngle = Math.atan(tanAngle / cosDeltaLongitude) * semiMajor;
        // The root of cos² + tan² in the denominator is zero only when the offset's cosine and
        // tanAngle are both zero.
        double scaledEastingAngle = GeodeticHelper.asinh(Math.sin(deltaLongitude) / Math.sqrt(cosDeltaLongitude * cosDeltaLongitude + tanAngle * tanAngle)) * semiMajor;
        // These are eight coefficients, coeff2 to coeff16, for the harmonics 2 through 16 used below,
        // each a polynomial in n up to n⁸.
        double coeff2 = n7 * 0.1864278480489418D + (n6 * 0.20875661375661375D + (0.22777777777777777D * n4
                + (0.3125D * n3 + (n * 0.5D - 0.6666666666666666D * n2)) - n5 * 0.4409722222222222D))
                - 0.37350220064877804D * n8;
        double coeff4 = 0.8497063021292622D * n8 + (0.4780902777777778D * n7 + (0.44603174603174606D * n5
                + (n4 * 0.38680555555555557D + (n2 * 0.2708333333333333D - 0.6D * n3)) - n6 * 1.0248393063822752D));
        double coeff6 = 0.9981064489137406D * n8 + (n6 * 0.9237378747795415D
                + (0.5603050595238095D * n5 + (0.25416666666666665D * n3 - 0.7357142857142858D * n4))
                - 2.311452098489859D * n7);
        double coeff8 = 1.9529621612954946D * n7
                + (0.9096203979276896D * n6 + (0.30729786706349205D * n4 - 1.0654761904761905D * n5))
                - 5.242170513235237D * n8;
        double coeff10 = 4.184045119939217D * n8
                + (1.6050354894430414D * n7 + (0.4306671626984127D * n5 - 1.713007555715889D * n6));
        double coeff12 = 3.01475845168321D * n8 + (0.6650675310896665D * n6 - 2.9586039924581593D * n7);
        double coeff14 = 1.100069482745264D * n7 - 5.3829705849063485D * n8;
        double coeff16 = 1.9151617577185567D * n8;
        // Dividing by semiMajor undoes the scaling applied two lines above, so semiMajor must be nonzero.
        double northingAngle = scaledNorthingAngle / semiMajor;
        double eastingAngle = scaledEastingAngle / semiMajor;
        // Harmonics 2 to 16 pair sinh·cos terms for easting with cosh·sin terms for northing,
        // using the same coefficient for both. When eastingAngle is 0, every sinh is 0 and every
        // cosh is 1, so easting gets no series and northing keeps only the sine series.
        double eastingSeries = Math.sinh(2D * eastingAngle) * (Math.cos(northingAngle * 2D) * coeff2);
        eastingSeries = Math.sinh(4D * eastingAngle) * (Math.cos(northingAngle * 4D) * coeff4) + eastingSeries;
        eastingSeries = Math.sinh(6D * eastingAngle) * (Math.cos(northingAngle * 6D) * coeff6) + eastingSeries;
        eastingSeries = Math.sinh(8D * eastingAngle) * (Math.cos(northingAngle * 8D) * coeff8) + eastingSeries;
        eastingSeries = Math.sinh(10D * eastingAngle) * (Math.cos(northingAngle * 10D) * coeff10) + eastingSeries;
        eastingSeries = Math.sinh(12D * eastingAngle) * (Math.cos(northingAngle * 12D) * coeff12) + eastingSeries;
        eastingSeries = Math.sinh(14D * eastingAngle) * (Math.cos(northingAngle * 14D) * coeff14) + eastingSeries;
        eastingSeries = Math.sinh(16D * eastingAngle) * (Math.cos(northingAngle * 16D) * coeff16) + eastingSeries;
        double northingSeries = Math.cosh(2D * eastingAngle) * (Math.sin(northingAngle * 2D) * coeff2);
        northingSeries = Math.cosh(4D * eastingAngle) * (Math.sin(northingAngle * 4D) * coeff4) + northingSeries;
        northingSeries = Math.cosh(6D * eastingAngle) * (Math.sin(northingAngle * 6D) * coeff6) + northingSeries;
        northingSeries = Math.cosh(8D * eastingAngle) * (Math.sin(northingAngle * 8D) * coeff8) + northingSeries;
        northingSeries = Math.cosh(10D * eastingAngle) * (Math.sin(northingAngle * 10D) * coeff10) + northingSeries;
        northingSeries = Math.cosh(12D * eastingAngle) * (Math.sin(northingAngle * 12D) * coeff12) + northingSeries;
        northingSeries = Math.cosh(14D * eastingAngle) * (Math.sin(northingAngle * 14D) * coeff14) + northingSeries;
        northingSeries = Math.cosh(16D * eastingAngle) * (Math.sin(northingAngle * 16D) * coeff16) + northingSeries;
        // Each output is (angle + series) × radius × scale plus its false offset. For example,
        // with eastingAngle 0, scale 1 and falseEasting 1000, the easting is exactly 1000.
        state.easting = (eastingAngle + eastingSeries) * radius * scale + state.falseEasting;
        state.northing = (northingAngle + northingSeries) * radius * scale + state.falseNorthing;
    }

    /**
     * Removes the false offsets, then divides by scale and by the same radius forward uses, so
     * scale must be nonzero. It then adds the computeSeries harmonics and recovers the latitude
     * tangent by Newton iteration.
     */
    public static void inverse(InverseState state) {
        EccentricityTerms ellipsoid = state.ellipsoid;
        double d1 = ellipsoid.base;
        // factor is used as a square, so its root is taken once here, and eccentricity squared
        // reappears in the Newton derivative.
        double eccentricity = Math.sqrt(ellipsoid.factor);
        double d3 = ellipsoid.ratio;
        double n2 = Math.pow(d3, 2D);
        double d6 = Math.pow(d3, 4D);
        double d7 = Math.pow(d3, 5D);
        double n6 = Math.pow(d3, 6D);
        double d10 = Math.pow(d3, 8D);
        double scale = state.scale;
        double d13 = (state.easting - state.falseEasting) / scale;
        double d14 = (state.northing - state.falseNorthing) / scale;
        // After this division d1 matches the last argument forward passes to scaledSum, so d15 is
        // the same radius.
        d1 = d1 / (1.0D + d3);
        double d15 = ArithmeticSeries.scaledSum(d10, 0.00152587890625D,
                0.00390625D * n6 + (0.015625D * d6 + (0.25D * n2 + 1.0D)), d1);
        double[] coeffs = new double[8];
        computeSeries(d3, coeffs);
        d14 /= d15;
        d13 /= d15;
        // d1 and d3 collect the easting and northing sums, while d13 and d14 keep the unchanged
        // angles from which every harmonic is computed.
        d1 = d13;
        d3 = d14;
        for (int i = 1; i <= 8; i++) {
            double harmonicAngle = HarmonicMath.harmonicAngle(2D * i, 2D * i, 2D * i, d14);
            d15 = coeffs[(i - 1)] * Math.sin(harmonicAngle);
            d3 += d15 * Math.cosh(2D * i * d13);
            d15 = coeffs[(i - 1)] * Math.cos(harmonicAngle);
            d1 += d15 * Math.sinh(2D * i * d13);
        }
        // d13 and d14 are reused as sinh of the easting sum and cos of the northing sum. The atan
        // of their ratio is the longitude offset.
        d13 = Math.sinh(d1);
        d14 = Math.cos(d3);
        d1 = Math.atan(d13 / d14);
        // This ratio serves both as the target and as the first Newton estimate.
        d3 = Math.sin(d3) / Math.sqrt(d14 * d14 + d13 * d13);
        // target keeps the value that the Newton loop must reproduce.
        double target = d3;
        // Newton iteration for the tangent of the latitude
        do {
            d15 = d3;
            d10 = d15 * d15 + 1.0D;
            // With eccentricity 0, d7 is sinh(0) = 0, so the residual is d15 − target and the
            // step's divisor is 1. Since the loop starts at the target, the first pass moves
            // nothing and the loop ends.
            d7 = Math.sinh(eccentricity * GeodeticHelper.atanh(eccentricity * d15 / Math.sqrt(d10)));
            d13 = d7 * d7;
            d14 = 1.0D + d13;
            // This is the residual between the value produced by estimate d15 and the target.
            d14 = d15 * Math.sqrt(d14) - Math.sqrt(d10) * d7 - target;
            d6 = Math.sqrt(d13 + 1.0D);
            // d13 is reused here for 1 − eccentricity², part of the derivative in the step below.
            d13 = 1.0D - eccentricity * eccentricity;
            d3 = d15 - d14 / (Math.sqrt(d10) * d13 / (d13 * d15 * d15 + 1.0D) * (d6 * Math.sqrt(d10) - d7 * d15));
        } while (!(Math.abs(d3 - d15) < 1.0E-14D));
        // d3 is the latitude tangent, so atan returns a latitude in (−π/2, π/2).
        state.latitude = Math.atan(d3);
        state.longitude = (state.originLongitude + d1);
    }

    /**
     * Callers set the ellipsoid, origin longitude, scale, easting, northing and false offsets;
     * inverse fills in latitude and longitude.
     */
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

    /**
     * Callers set the ellipsoid, origin longitude, scale, latitude, longitude and false offsets;
     * forward fills in easting and northing.
     */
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
