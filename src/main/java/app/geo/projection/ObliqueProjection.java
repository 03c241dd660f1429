/*
 * Converts between grid coordinates and geographic latitude and longitude for one oblique
 * projection. It uses a fixed coefficient table plus fields inherited from BaseProjection such as
 * unitFactor, eccentricitySquared and the format strings. Both conversions first refresh the datum
 * through loadDatum, then build a comma-separated line that starts with datum, name and zone.
 * toGeodetic recovers an angle and a series term from the grid offsets and refines that term over
 * three passes before deriving latitude; fromGeodetic runs the same polynomial forward. The
 * variants taking height or scale throw.
 */
package app.geo.projection;

import androidx.appcompat.app.SinTermSum;
import unnamed.ArithmeticSeries;
import numeric.Interpolation;

import java.util.Properties;

/**
 * Represents an Oblique Mercator Projection formulae.
 * <p/>
 */
public class ObliqueProjection extends BaseProjection {

    /**
     * Positional constants read by both directions: slots 3, 4, 5, 8 and 9 appear in toGeodetic
     * and fromGeodetic alike, so changing one entry changes both conversions.
     */
    private double[] coefficients =
    {
        206264.8062471, 500000, 612000, -8.231223465e7, -8.2e7, 0.9999999999,
        -0.2464352205, -51109.53291, 3.82892, -1.16664, 101.2794065, 1052.893882, 4.483344,
        0.02352, 2.092583216e7, 0.009873675553, 1047.54671, 6.19276, 0.050912
    };

    /**
     * Creates an instance of the Oblique projection class.
     * <p/>
     * @param datums the initial datums storage.
     * @param ellipsoids the initial ellipsoids storage.
     */
    public ObliqueProjection(Properties datums, Properties ellipsoids) {
        super(datums, ellipsoids);
    }

    @Override
    public String toGeodetic(double easting, double northing) {
        
        /*
            GRID TO GEOGRAPHIC TRANSFORMATION
        */
        // Load datum
        loadDatum();

        // Initialisation
        String header = datum + "," + name + "," + zone;
        // The angle comes from the grid offsets relative to slots 1 and 4. When easting equals
        // slot 4 the quotient is an infinity and atan returns plus or minus pi/2; if northing also
        // equals slot 1 the result is NaN.
        double angle = Math.atan((northing - coefficients[1]) / (coefficients[4] - easting));
        // lambda scales the angle by slot 0 over slot 6, offsets it by slot 2, divides by slot 0,
        // negates it, then divides by unitFactor.
        double lambda = -((coefficients[2] - coefficients[0] * angle / coefficients[6]) / coefficients[0]) / unitFactor;
        double halfSinSq = Math.pow(Math.sin(angle / 2.0), 2.0);
        // Rebuilds the radial term from the easting offset over cos(angle), the half-angle sine
        // squared and slot 3 via Interpolation.weightedSum, then divides by slot 5.
        double gamma = Interpolation.weightedSum((coefficients[4] - easting) / Math.cos(angle), 2.0, halfSinSq,
                coefficients[4] - coefficients[3] - easting) / coefficients[5];

        // Refine the series term over a fixed number of iterations
        double gammaInitial = gamma;
        // Three fixed passes divide the starting value by the same sigma polynomial fromGeodetic
        // multiplies by, each pass using the previous estimate; with no convergence test, the pass
        // count alone sets precision.
        for (int i = 0; i < 3; i++) {
            // The 1e-8 scale keeps sigma small: for gamma 1e6, sigma is 0.01 and sigma squared
            // 1e-4, so the divisor stays near 1.
            double sigma = 1.e-8 * gamma;
            gamma = gammaInitial / ((coefficients[8] - sigma * coefficients[9]) * (sigma * sigma) + 1.0);
        }
        // phi is divided by slot 0 before the sine and cosine calls, and latitude adds a
        // cos-squared polynomial times sin times cos to it.
        double phi = coefficients[7] - coefficients[15] * gamma;
        double Sinf = Math.sin(phi / coefficients[0]);
        double Cosf = Math.cos(phi / coefficients[0]);
        double cosSq = Math.pow(Cosf, 2);
        // The nested form evaluates ((c18*cos^2 + c17)*cos^2 + c16) with two multiplications.
        double latitude = (((coefficients[18] * cosSq + coefficients[17]) * cosSq + coefficients[16]) * Sinf * Cosf + phi) / coefficients[0];
        
        // Output order is header, latitude, longitude, angle, scale; the scale field is always
        // written as 1.0 in this direction.
        return (header + ","
                + String.format(latitudeFormat, latitude / unitFactor) + ","
                + String.format(longitudeFormat, (lambda)) + ","
                + String.format(angleFormat, angle / unitFactor) + ","
                + String.format(this.scaleFormat, 1.0));        
    }

    @Override
    public String fromGeodetic(double latitude, double longitude) {
        
        /*
            GEOGRAPHIC TO GRID TRANSFORMATION
        */
        // Load datum
        loadDatum();
        
        // Initialisation
        String header = datum + "," + name + "," + zone;
        // Inputs are multiplied by unitFactor to give the radian values that sin and cos need.
        double latitudeInRadians = latitude * unitFactor;
        double longitudeInRadians = unitFactor * longitude;
        double Sinf = Math.sin(latitudeInRadians);
        double Cosf = Math.cos(latitudeInRadians);
        double cosSq = Cosf * Cosf;
        // phi starts as slot 7 minus the latitude times slot 0, adds a cos-squared polynomial
        // times sin times cos, and is scaled by slot 10.
        double phi = coefficients[7] - latitudeInRadians * coefficients[0];
        phi += ((coefficients[11] - (coefficients[12] - coefficients[13] * cosSq) * cosSq) * Sinf * Cosf);
        phi *= coefficients[10];
        double rho3 = coefficients[3];

        // rho3 starts at slot 3 and adds phi times slot 5 times the sigma polynomial; when phi is
        // 0 it stays equal to slot 3.
        double sigma = phi * 1.e-8;
        rho3 += ((coefficients[8] - sigma * coefficients[9]) * (sigma * sigma) + 1.0) * (phi * coefficients[5]);
        // Uses slots 0, 2 and 6, the same slots toGeodetic uses to rebuild lambda from the angle.
        double lambda = ArithmeticSeries.scaledShift(longitudeInRadians, coefficients[0], coefficients[2], coefficients[6]) / coefficients[0];
        double northing = SinTermSum.sinTimesPlus(lambda, rho3, coefficients[1]);

        // Easting is 2*rho3*sin^2(lambda/2) + slot 4 - rho3; when lambda is 0 the sine term
        // vanishes and easting is slot 4 minus rho3.
        double easting = Math.pow(Math.sin(0.5 * lambda), 2) * (rho3 * 2.0) + (coefficients[4] - rho3);
        // The angle is lambda scaled linearly by slot 0 over 3600, so it is zero when lambda is
        // zero.
        double angle = (coefficients[0] / 3600d) * lambda;
        // At the equator Sinf is 0 and Cosf is 1, so scale is slot 6 times rho3 over slot 14; near
        // the poles Cosf nears 0 and the value grows without bound.
        double scaleFactor = Math.sqrt(1.0 - eccentricitySquared * Sinf * Sinf) * (coefficients[6] * rho3)
                / coefficients[14] / Cosf;

        return header + ","
                + String.format(eastingFormat, easting) + ","
                + String.format(northingFormat, northing) + ","
                + String.format(angleFormat, angle) + ","
                + String.format(scaleFormat, scaleFactor);                
    }

    @Override
    public String toGeodeticWithHeight(double easting, double northing, double height) {
        // Only the two-argument conversions are implemented; this override and the next two always
        // throw.
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public String toGeodeticWithScale(double easting, double northing, double straight, double angle) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public String toGeodeticFull(double easting, double northing, double height, double k, double f) {
        throw new UnsupportedOperationException("Not supported.");
    }

    /**
     * Runs at the start of each conversion so the header carries the datum found under name +
     * ".datum"; the current datum is passed as the second argument.
     */
    protected void loadDatum() {
        datum = PropertyStore.getProperty(this.name + ".datum", datum);
    }
}
