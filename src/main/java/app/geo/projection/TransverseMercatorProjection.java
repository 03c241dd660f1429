/*
 * Converts between grid and geographic coordinates for a transverse Mercator projection. It uses a
 * fixed coefficient table, arcsecPerRadian, and inherited fields such as unitFactor and the format
 * strings. In these formulas latitude is tied to easting and longitude to northing. Both
 * directions compute the same squared northing offset from slot 0 and a tangent-based correction,
 * which the inverse refines over three passes before deriving longitude. Each conversion refreshes
 * the datum first and returns the header, two coordinates and two N/A fields; the height and scale
 * variants throw.
 */
package app.geo.projection;

import ShapeLock.CoordinateMath;

import java.util.Properties;

/**
 * Represents the Transverse-Mercator projection formulae.
 * <p/>
 */
public class TransverseMercatorProjection extends BaseProjection {

    /**
     * Positional constants shared by both directions; slots 2 and 16 hold equal values, as do
     * slots 1 and 17, with fromGeodetic reading the first of each pair and toGeodetic the second.
     */
    private double[] coefficients =
    {
        50000, 30.92241724, 521095.50254, 0.006768658, 30.87002482, 48263.2837578,
        1052.893943, 4.483386, 0.023559, 0.127564128, 48263.2837702, 0.0323938839, 1.8777, 1047.546691, 6.193011, 0.050699,
        521095.50254, 30.92241724
    };
    /**
     * Angles are multiplied by this to enter the arc-second series and divided by it before sin
     * and cos.
     */
    private double arcsecPerRadian = 206264.8062471;

    /**
     * Creates an instance of the Transverse-Mercator projection class.
     * <p/>
     * @param datums the initial datums storage.
     * @param ellipsoids the initial ellipsoids storage.
     */
    public TransverseMercatorProjection(Properties datums, Properties ellipsoids) {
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
        // Squared northing offset from slot 0, scaled by 1e-8. For northing 60000 it is
        // 10000^2/1e8 = 1.0, and the first correction is slot 12 times that, 1.8777.
        double tcm_derivative = Math.pow((northing - coefficients[0]), 2) / 1.e8;
        double correction = coefficients[12] * tcm_derivative;
        double phi_1 = 0, v = 0;
        double latitude, longitude;

        // Refine the latitude over a fixed number of iterations
        for (int i = 0; i < 3; i++) {
            // Each pass rebuilds the value from easting minus slot 0 minus the latest correction,
            // so the previous pass feeds this one; three passes with no convergence check set
            // precision.
            double psi_meanSq = (easting - coefficients[0] - correction) * coefficients[11] + coefficients[10];
            double sin_psi = Math.sin(psi_meanSq / arcsecPerRadian);
            double cos_psi = Math.cos(psi_meanSq / arcsecPerRadian);
            // Latitude in radians is the value plus a cos-power series times sin times cos,
            // divided back out of arc-seconds.
            phi_1 = ((coefficients[15] * Math.pow(cos_psi, 4) + (coefficients[13] + coefficients[14] * Math.pow(cos_psi, 2)))
                    * sin_psi * cos_psi + psi_meanSq) / arcsecPerRadian;
            double sin_phi = Math.sin(phi_1);
            double tan_phi = sin_phi / Math.cos(phi_1);
            // v from the final pass is reused after the loop by the longitude formula, which is
            // why it is declared outside.
            v = Math.sqrt(1. - coefficients[3] * sin_phi * sin_phi);
            correction = tan_phi * tcm_derivative * v / coefficients[9];
        }
        latitude = phi_1;
        // Longitude scales the northing offset by v over slot 17 and cos(latitude), adds slot 16
        // and leaves arc-seconds; near plus or minus 90 degrees the cosine nears zero and this
        // term grows without bound.
        longitude = ((northing - coefficients[0]) * v / coefficients[17] / Math.cos(latitude) + coefficients[16]) / arcsecPerRadian;
        
        // Only latitude and longitude are produced; the angle and scale columns are fixed as N/A.
        return (header + "," +
                String.format(latitudeFormat, latitude / unitFactor) + "," +
                String.format(longitudeFormat, longitude / unitFactor) +
                ",N/A,N/A");        
    }

    @Override
    public String fromGeodetic(double latitude, double longitude) {
        
        /*
            GEOGRAPHIC TO GRID TRANSFORMATION
        */
        // Load datum
        loadDatum();
        
        // Initialisation
        double lon = BaseProjection.NormaliseAngle(longitude);
        String header = datum + "," + name + "," + zone;
        double latitudeInRadians = latitude * unitFactor;
        double Sinf = Math.sin(latitudeInRadians);
        double Cosf = Math.cos(latitudeInRadians);
        double Tanf = Sinf / Cosf;
        double v = Math.sqrt(1. - coefficients[3] * Sinf * Sinf);
        // The normalised longitude goes to arc-seconds, is offset by slot 2 and scaled by slot 1,
        // Cosf and 1/v, then slot 0 is added to give northing.
        double northing = (lon * unitFactor * arcsecPerRadian - coefficients[2]) * coefficients[1] * Cosf / v + coefficients[0];
        // The northing just computed feeds the same squared-offset term the inverse uses, so the
        // easting correction depends on the longitude offset.
        double tcm_derivative = Math.pow(northing - coefficients[0], 2) / 1.e8;
        // sigma is the latitude in arc-seconds minus slot 5 and minus a cos-power series times sin
        // times cos.
        double sigma = latitudeInRadians * arcsecPerRadian
                - coefficients[5] - (Math.pow(Cosf, 4) * coefficients[8]
                + (coefficients[6] - Math.pow(Cosf, 2) * coefficients[7])) * Sinf * Cosf;
        // Same correction form as the last pass of toGeodetic, computed once from the known
        // latitude; at the equator Tanf is 0 so the correction vanishes.
        double correction = tcm_derivative * Tanf * v / coefficients[9];
        // CoordinateMath.scaledSum combines slot 4, sigma, slot 0 and the correction into the
        // easting.
        double easting = CoordinateMath.scaledSum(coefficients[4], sigma, coefficients[0], correction);
        
        return (header + "," +
                String.format(eastingFormat, easting) + "," +
                String.format(northingFormat, northing) +
                ",N/A,N/A");        
    }

    @Override
    public String toGeodeticWithHeight(double easting, double northing, double height) {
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
     * Runs before each conversion so the header uses the datum found under name + ".datum", with
     * the current datum passed as the second argument.
     */
    protected void loadDatum() {
        datum = PropertyStore.getProperty(this.name + ".datum", datum);
    }
}
