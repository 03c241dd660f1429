/*
 * Projects a geodetic point held in a ConversionState to planar coordinates with the
 * Cassini–Soldner series, on the ellipsoid whose base is read as the semi-major axis and whose
 * factor is read as the squared eccentricity. The caller fills the angle inputs in radians, calls
 * convertToLatLon, and then reads the two result fields. No scale factor is applied.
 */
package geodesy2;

import cad.model.ArcMath;

public final class GeodeticConverter {
    /**
     * Mutable input/output record. latitude, longitude, centralLongitude and the field named
     * northing are read as angles in radians. falseEasting and originLatitude are linear offsets
     * added to the results. latitudeResult and longitudeResult are written by convertToLatLon.
     */
    public static final class ConversionState {
        public EccentricityTerms ellipsoid;
        public double longitude;
        public double latitude;
        public double falseEasting;
        public double northing;
        public double centralLongitude;
        public double originLatitude;
        public double latitudeResult;
        public double longitudeResult;
    }

    public static void convertToLatLon(ConversionState state) {
        double semiMajor = state.ellipsoid.base;
        double eccSq = state.ellipsoid.factor;
        double eccQuad = eccSq * eccSq;
        double eccCube = eccQuad * eccSq;
        double radLat = state.latitude;
        double radLon = state.longitude;
        double northY = state.northing;
        double originLon = state.centralLongitude;
        double eccQuad3 = eccQuad * 3.0;
        // term1, term2 and term3 are the e², e⁴ and e⁶ coefficients of the φ, sin 2φ and sin 6φ
        // terms of the meridian arc. alpha is passed with the 4φ multiple to the helper for the
        // remaining term.
        double term1 = 1.0 - eccSq / 4.0 - eccQuad3 / 64.0 - eccCube * 5.0 / 256.0;
        double eccCubeTerm = 45.0 * eccCube / 1024.0;
        double term2 = eccQuad3 / 32.0 + 3.0 * eccSq / 8.0 + eccCubeTerm;
        double mu = term1 * radLat - Math.sin(radLat * 2.0) * term2;
        double alpha = ArcMath.ratioOffset(eccQuad, 15.0, 256.0, eccCubeTerm);
        double arcPart = androidx.appcompat.app.SinMultipleTermSum.sinOfMultipleTimesPlus(radLat, 4.0, alpha, mu);
        double term3 = eccCube * 35.0 / 3072.0;
        // meridian arc lengths at the latitude and at the origin
        double footpointLatFromPhi = (arcPart - Math.sin(radLat * 6.0) * term3) * semiMajor;
        double footpointLatFromN = (androidx.appcompat.app.SinMultipleTermSum.sinOfMultipleTimesPlus(northY, 4.0, alpha, term1 * northY - Math.sin(northY * 2.0) * term2)
                - Math.sin(northY * 6.0) * term3) * semiMajor;
        double sinLat = Math.sin(radLat) * eccSq;
        // This is the radius of curvature in the prime vertical, N = a / √(1 − e² sin²φ).
        double meanRadius = semiMajor / Math.sqrt(1.0 - Math.sin(radLat) * sinLat);
        // A is cos φ times the longitude difference in radians, with no wrapping. Below, w is T =
        // tan²φ and cTerm is C = e² cos²φ / (1 − e²).
        double xi = Math.cos(radLat) * (radLon - originLon);
        double xiSq = xi * xi;
        double deltaTerm3 = xiSq * xiSq;
        double tan = Math.tan(radLat);
        double w = tan * tan;
        double cos = Math.cos(radLat);
        double cTerm = Math.cos(radLat) * cos * eccSq / (1.0 - eccSq);
        // Northing offset = M − M0 + N tan φ (A²/2 + (5 − T + 6C)A⁴/24). At φ = 0 the tan factor
        // vanishes, so only −M0 remains.
        double deltaTerm4 = ((cTerm * 6.0 + (5.0 - w)) * deltaTerm3 / 24.0 + xiSq / 2.0) * (Math.tan(radLat) * meanRadius)
                + (footpointLatFromPhi - footpointLatFromN);
        // Easting = N(A − T·A³/6 − (8 − T + 8C)·T·A⁵/120) + falseEasting. At φ = 0, T is 0, so
        // this reduces to N·A plus the false easting.
        state.longitudeResult = (xi - xiSq * xi * w / 6.0 - (cTerm * 8.0 + (8.0 - w)) * w * (deltaTerm3 * xi) / 120.0) * meanRadius
                + state.falseEasting;
        state.latitudeResult = state.originLatitude + deltaTerm4;
    }
}
