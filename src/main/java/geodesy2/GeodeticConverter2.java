/*
 * Projects one geodetic point to grid easting and northing on a conformal sphere whose radius
 * comes from the ellipsoid's curvature at the origin latitude. The caller fills a ConversionInput
 * with radian angles, datum terms, scale and false offsets, then calls convert. It then reads
 * outputEasting and outputNorthing back from the same object.
 */
package geodesy2;

import static java.lang.Math.*;

import app.files.Polar;
import app.util.ScaleMath;

public class GeodeticConverter2 {
    /**
     * Works in three stages: the sphere radius and exponent K from the origin latitude, then the
     * conformal latitudes of origin and point through one shared pattern scaled by wC, then the
     * final ratios over denomX.
     */
    public static void convert(final ConversionInput input) {
        EccentricityTerms ellip = input.datum;
        double A = ellip.base;
        double F = ellip.factor;
        // The datum factor is used as the squared eccentricity in the radius formulas below, so E
        // is its square root.
        double E = sqrt(F);

        double lat = input.latitude;
        double lon = input.longitude;
        double latOrg = input.originLatitude;
        double lonOrg = input.originLongitude;
        double scale = input.scaleFactor;
        double xOff = input.easting;
        double yOff = input.northing;

        double one_minus_F = 1.0 - F;
        double R = A * one_minus_F / pow(1.0 - pow(sin(latOrg), 2.0) * F, 1.5);
        // R is the meridional radius at the origin and the other factor is the prime-vertical
        // radius, so Rs is their geometric mean.
        double Rs = sqrt(A / pow(1.0 - pow(sin(latOrg), 2.0) * F, 0.5) * R);

        double K = sqrt(pow(cos(latOrg), 4.0) * F / one_minus_F + 1.0);

        double t1 = (sin(latOrg) + 1.0) / (1.0 - sin(latOrg));
        double tCR = pow(pow(androidx.appcompat.app.SinTermDifference.offsetMinusSinTimes(latOrg, E, 1.0) / (sin(latOrg) * E + 1.0), E) * t1, K);
        double sCR = (tCR - 1.0) / (tCR + 1.0);
        // wC is chosen so that passing the origin latitude itself through the t4 pattern gives
        // back latC, which keeps origin and point on the same conformal scale.
        double wC = (1.0 - sCR) * (sin(latOrg) + K) / ((sCR + 1.0) * (K - sin(latOrg)));
        double cCR = tCR * wC;
        // conformal latitude of the origin
        double latC = asin((cCR - 1.0) / (cCR + 1.0));
        double gamma = ScaleMath.scaledOffset(lon, lonOrg, K, lonOrg);
        double deoCI = (sin(lat) + 1.0) / (1.0 - sin(lat));
        double t4 = pow(pow(androidx.appcompat.app.SinTermDifference.offsetMinusSinTimes(lat, E, 1.0) / (sin(lat) * E + 1.0), E) * deoCI, K) * wC;
        // conformal latitude of the point
        double theta = asin((t4 - 1.0) / (t4 + 1.0));

        final double trigTermD = androidx.appcompat.app.SinTermSum.sinTimesPlus(latC, sin(theta), 1.0);
        double dLon = gamma - lonOrg;
        double denomX = Polar.cosineOffset(dLon, cos(latC) * cos(theta), trigTermD);

        // Both coordinates share the factor 2·Rs·scale; for example, Rs 6,380,000 and scale 0.9999
        // give 12,758,724.
        double cRs = 2.0 * Rs * scale;
        double numX = cos(theta) * cRs;
        double rX = sin(dLon) * numX / denomX + xOff;

        double rY = (cos(latC) * sin(theta) - cos(dLon) * (sin(latC) * cos(theta))) * cRs / denomX + yOff;

        // Results are written back into the input object, and nothing is returned.
        input.outputEasting = rX;
        input.outputNorthing = rY;
    }
    //end convert

    public static final class ConversionInput {
        public double latitude;
        public double longitude;
        public EccentricityTerms datum;
        public double easting;
        public double northing;
        public double scaleFactor;
        public double originLatitude;
        public double originLongitude;

        public double outputEasting;
        public double outputNorthing;
    }
    //end ConversionInput
}
//end class GeodeticConverter2
