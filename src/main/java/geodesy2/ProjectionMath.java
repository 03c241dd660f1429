/*
 * Converts between geodetic coordinates and projected easting and northing. It uses transverse
 * Mercator series in the third flattening n, carried to fourth order. A caller fills a
 * ForwardPoint or InversePoint, calls forward or inverse, and reads the results back from the same
 * object. Both methods compute the origin latitude's meridian distance xi_P with the same radius
 * and coefficients, so northings start from the same origin either way. Angles are radians, as
 * they go straight into Math trigonometric functions.
 */
package geodesy2;

import cogo.MathUtil;
import numeric.Interpolation;
import unnamed.GeoMath;
import unnamed.GeodeticHelper;

public final class ProjectionMath {

    /**
     * Input and output of forward: the fields through longitude are read, and easting, northing,
     * convergence and scaleFactor are overwritten.
     */
    public static final class ForwardPoint {
        public EccentricityTerms ellipsoid;
        public double originLatitude;
        public double originLongitude;
        public boolean southern;
        public double falseEasting;
        public double falseNorthing;
        public double scale;
        public double latitude;
        public double longitude;
        public double easting;
        public double northing;
        public double convergence;
        public double scaleFactor;
    }

    /**
     * Input and output of inverse: the fields through northing are read, and latitude and
     * longitude are overwritten.
     */
    public static final class InversePoint {
        public EccentricityTerms ellipsoid;
        public double originLatitude;
        public double originLongitude;
        public boolean southern;
        public double falseEasting;
        public double falseNorthing;
        public double scale;
        public double easting;
        public double northing;
        public double latitude;
        public double longitude;
    }

    /**
     * Maps the point to conformal latitude and then to spherical transverse Mercator coordinates,
     * applies the forward series, and scales and offsets the result. It then evaluates separate
     * closed series for convergence and point scale factor.
     */
    public static void forward(ForwardPoint point) {
        // The ellipsoid fields are used as semi-major axis (base), flattening (scaleA) and squared
        // eccentricity (factor), whose square root gives e.
        double ellipsoidA = point.ellipsoid.base;
        double flattening = point.ellipsoid.scaleA;
        double e2 = point.ellipsoid.factor;

        double e = Math.sqrt(e2);
        double lambdaP;

        double useLat = point.latitude;
        double useLon = point.longitude;
        double originLat = point.originLatitude;
        double originLon = point.originLongitude;

        double scale = point.scale;

        // With flattening 0, n is 0, so b, c, d and a00 vanish, a equals base, and the projection
        // reduces to the spherical case.
        double n = flattening / (2.0 - flattening);
        double n2 = Math.pow(n, 2.0);
        double n3 = Math.pow(n, 3.0);
        double n4 = Math.pow(n, 4.0);

        double a = (ellipsoidA / (n + 1.0)) * (1.0 + n2 / 4.0 + n4 / 64.0);
        double b = n / 2.0 - 2.0 / 3.0 * n2 + 5.0 / 16.0 * n3 + 41.0 / 180.0 * n4;
        double c = 13.0 / 48.0 * n2 - 3.0 / 5.0 * n3 + 557.0 / 1440.0 * n4;
        double d = 61.0 / 240.0 * n3 - 103.0 / 140.0 * n4;
        double a00 = 49561.0 / 161280.0 * n4;

        double xi_P = 0.0;

        // The branch only saves work: at originLat 0, tau, zeta and every sine term are 0, so xi_P
        // would be 0 anyway.
        if (originLat != 0) {
            lambdaP = originLat;
            double sinLamdaP = Math.sin(lambdaP);
            // tau is asinh(tan) minus e times atanh(e sin), and zeta is the matching conformal
            // latitude.
            double tau = GeodeticHelper.asinh(Math.tan(lambdaP)) - e * GeodeticHelper.atanh(e * sinLamdaP);
            double zeta = Math.atan(Math.sinh(tau));
            double eta0 = Math.asin(Math.sin(zeta));
            double xi_0 = eta0;
            double beta2 = b * Math.sin(2 * eta0);
            double beta4 = c * Math.sin(4 * eta0);
            double beta6 = d * Math.sin(6 * eta0);
            double beta8 = a00 * Math.sin(8 * eta0);
            xi_P = a * (xi_0 + beta2 + beta4 + beta6 + beta8);
        }

        // Here lambda holds the input latitude and phi the input longitude.
        double lambda = useLat;

        double phi = useLon;
        double phi0 = originLon;

        double tau = GeodeticHelper.asinh(Math.tan(lambda)) -
                e * GeodeticHelper.atanh(e * Math.sin(lambda));
        double zeta = Math.atan(Math.sinh(tau));
        double DeltaLambda = phi - phi0;
        // On the origin meridian DeltaLambda is 0, so eta0 is 0 and xi_0 equals zeta.
        double eta0 = GeodeticHelper.atanh(Math.sin(DeltaLambda) * Math.cos(zeta));
        double eta = eta0;
        double xi_0 = Math.asin(Math.sin(zeta) * StrictMath.cosh(eta0));

        double beta2_xi = b * Math.sin(2 * xi_0);
        double beta2_eta = b * Math.cos(2 * xi_0);

        double beta4_xi = c * Math.sin(4 * xi_0);
        double beta4_eta = c * Math.cos(4 * xi_0);

        double beta6_xi = d * Math.sin(6 * xi_0);
        double beta6_eta = d * Math.cos(6 * xi_0);

        double beta8_xi = a00 * Math.sin(8 * xi_0);
        double beta8_eta = a00 * Math.cos(8 * xi_0);

        // With eta 0 every cosh factor is 1, so xi is the same sum used for xi_P. A point at the
        // origin latitude on the origin meridian therefore gets northing equal to falseNorthing.
        double xi = xi_0 + beta2_xi * StrictMath.cosh(2.0 * eta) + beta4_xi * StrictMath.cosh(4 * eta) + beta6_xi * StrictMath.cosh(6 * eta) + beta8_xi * StrictMath.cosh(8 * eta);
        double eta_new = eta + beta2_eta * Math.sinh(2 * eta) + beta4_eta * Math.sinh(4 * eta) +
                beta6_eta * Math.sinh(6 * eta) + beta8_eta * Math.sinh(8 * eta);

        // Coordinate piane (easting/northing)
        if (!point.southern) {
            point.easting = Interpolation.interpolate(scale, a, eta_new, point.falseEasting);

            point.northing = scale * (a * xi - xi_P) + point.falseNorthing;
        } else {
            point.easting = MathUtil.subtractProduct(scale, a, eta_new, point.falseEasting);
            point.northing = point.falseNorthing - scale * (a * xi - xi_P);
        }

        double referLongitude = point.originLongitude;
        double referLongitudeLat = point.latitude;

        // Calcola la convergenza
        double b1 = Math.sin(referLongitudeLat);
        // b3 is tan of latitude and b4 its square, b5 is ratioB times cos squared, b6 is the
        // longitude offset times cos, and b7 is its square.
        double b2 = Math.cos(referLongitudeLat);
        double b3 = b1 / b2;
        double b4 = b3 * b3;
        double b5 = point.ellipsoid.ratioB * b2 * b2;
        double b6 = (useLon - referLongitude) * b2;
        double b7 = b6 * b6;

        double b8 = ((2.0 - b4) / 15.0) * b7;
        double b9 = (b5 * 2.0 * b5 + (b5 * 3.0 + 1.0)) / 3.0;
        double b10 = b8 + b9;
        double b11 = 1.0 + b7 * b10;
        // Convergence is -b3*b6*(1 + b7*((1+3*b5+2*b5^2)/3 + (2-b4)/15*b7)), so it is 0 on the
        // equator and on the origin meridian.
        double b12 = -1.0 * b3 * b6;
        double b13 = b12 * b11;
        point.convergence = b13;

        // Calcola lo scale factor (puntuale)
        double b20 = ((9.0 - 24.0 * b4) * b5 + (5.0 - 4.0 * b4)) / 12.0;
        double b21 = ((b5 + 1.0) / 2.0) * b7;
        double b22 = 1.0 + b21 * (1.0 + b7 * b20);
        double b23 = b22 * point.scale;
        point.scaleFactor = b23;
    }

    /**
     * Strips the scaled offsets of their series terms to get spherical coordinates, recovers
     * conformal and isometric latitude, then iterates to geodetic latitude.
     */
    public static void inverse(InversePoint point) {
        double a = point.ellipsoid.base;
        double flattening = point.ellipsoid.scaleA;
        double e2 = point.ellipsoid.factor;
        double e = Math.sqrt(e2);
        double lambdaP;

        double originLat = point.originLatitude;
        double originLon = point.originLongitude;

        double scale = point.scale;

        double n = flattening / (2.0 - flattening);
        double n2 = Math.pow(n, 2.0);
        double n3 = Math.pow(n, 3.0);
        double n4 = Math.pow(n, 4.0);

        double astar = (a / (n + 1.0)) * (1.0 + n2 / 4.0 + n4 / 64.0);
        double bstar = n / 2.0 - 2.0 / 3.0 * n2 + 37.0 / 96.0 * n3 - 1.0 / 360.0 * n4;
        double cstar = 1.0 / 48.0 * n2 + 1.0 / 15.0 * n3 - 437.0 / 1440.0 * n4;
        double dstar = 17.0 / 480.0 * n3 - 37.0 / 840.0 * n4;
        double astar00 = 4397.0 / 161280.0 * n4;

        double xi_P = 0.0;

        if (originLat != 0) {
            lambdaP = point.originLatitude;
            double sinLamdaP = Math.sin(lambdaP);
            double tau = GeodeticHelper.asinh(Math.tan(lambdaP)) - e * GeodeticHelper.atanh(e * sinLamdaP);
            double zeta = Math.atan(Math.sinh(tau));
            double eta0 = Math.asin(Math.sin(zeta));
            double xi_0 = eta0;
            // xi_P uses the forward coefficients with astar, which equals forward's a, so it
            // matches the origin offset that forward subtracts.
            double b = n / 2.0 - 2.0 / 3.0 * n2 + 5.0 / 16.0 * n3 + 41.0 / 180.0 * n4;
            double c = 13.0 / 48.0 * n2 - 3.0 / 5.0 * n3 + 557.0 / 1440.0 * n4;
            double d = 61.0 / 240.0 * n3 - 103.0 / 140.0 * n4;
            double a00 = 49561.0 / 161280.0 * n4;
            double beta2 = b * Math.sin(2 * eta0);
            double beta4 = c * Math.sin(4 * eta0);
            double beta6 = d * Math.sin(6 * eta0);
            double beta8 = a00 * Math.sin(8 * eta0);
            xi_P = astar * (xi_0 + beta2 + beta4 + beta6 + beta8);
        }

        double scaledA;
        double northing;
        double falseNorthing;
        double eta_prime_0;
        // eta_prime_0 is the easting offset in units of astar*scale; an easting equal to
        // falseEasting gives 0 and a longitude equal to originLon.
        if (!point.southern) {
            double eastingOffset = point.easting - point.falseEasting;
            scaledA = astar * scale;
            northing = point.northing;
            eta_prime_0 = eastingOffset / scaledA;
            falseNorthing = point.falseNorthing;
        } else {
            double eastingOffset = point.easting - point.falseEasting;
            scaledA = astar * scale;
            northing = point.northing;
            eta_prime_0 = eastingOffset / scaledA;
            falseNorthing = point.falseNorthing;
        }

        // Only the northing relative to falseNorthing is passed, with scale, xi_P and scaledA; the
        // result serves as the normalized xi below.
        double xi_0 = GeoMath.northingToXi(scale, xi_P, northing - falseNorthing, scaledA);

        double beta2_xi = bstar * Math.sin(2 * xi_0);
        double beta4_xi = cstar * Math.sin(4 * xi_0);
        double beta6_xi = dstar * Math.sin(6 * xi_0);
        double beta8_xi = astar00 * Math.sin(8 * xi_0);

        double beta2_eta = bstar * Math.cos(2 * xi_0);
        double beta4_eta = cstar * Math.cos(4 * xi_0);
        double beta6_eta = dstar * Math.cos(6 * xi_0);
        double beta8_eta = astar00 * Math.cos(8 * xi_0);

        double etaP = eta_prime_0 - (beta2_eta * Math.sinh(2 * eta_prime_0) +
                beta4_eta * Math.sinh(4 * eta_prime_0) + beta6_eta * Math.sinh(6 * eta_prime_0) + beta8_eta * Math.sinh(8 * eta_prime_0));


        // BetaP is the conformal latitude asin(sin(xi)/cosh(etaP)), and PsiP below is its
        // isometric latitude.
        double BetaP = Math.asin(Math.sin(xi_0 - (beta2_xi * StrictMath.cosh(2 * eta_prime_0) + beta4_xi * StrictMath.cosh(4 * eta_prime_0) + beta6_xi * StrictMath.cosh(6 * eta_prime_0) + beta8_xi * StrictMath.cosh(8 * eta_prime_0))) / StrictMath.cosh(etaP));

        double PsiP = GeodeticHelper.asinh(Math.tan(BetaP));

        double lambda2;

        // phi stands for asinh(tan latitude), so tanh(phi) is sin latitude; this first guess
        // already applies one correction step.
        double phi = PsiP + GeodeticHelper.atanh(e * Math.tanh(PsiP)) * e;

        // Iterazione sulla latitudine, al massimo 15 passi
        int n1 = 0;
        // Seeding n1k at 1000*phi makes it differ from phi, so the loop runs at least once, unless
        // phi is 0, which is already the fixed point.
        double n1k = 1000 * phi;

        double epsilon = 1e-9;

        // Stops after 15 steps or once a step changes phi by at most 1e-9; without convergence the
        // last value is used.
        while (n1 < 15 && Math.abs(phi - n1k) > epsilon) {
            n1k = phi;
            lambda2 = PsiP + e * GeodeticHelper.atanh(e * Math.tanh(n1k));
            phi = lambda2;
            n1++;
        }
        if (!point.southern) {
            // atan(sinh(phi)) undoes asinh(tan); the longitude offset is
            // asin(tanh(etaP)/cos(BetaP)), negated along with latitude for southern points.
            point.latitude = Math.atan(Math.sinh(phi));
            point.longitude = originLon + Math.asin(Math.tanh(etaP) / Math.cos(BetaP));
        } else {
            point.latitude = -Math.atan(Math.sinh(phi));
            point.longitude = originLon - Math.asin(Math.tanh(etaP) / Math.cos(BetaP));
        }
    }
}
