/*
 * Projects a point onto a plane with TransverseMercator, scales the result by the geometric mean
 * of the meridian and prime-vertical radii of curvature at a reference latitude, and adds fixed
 * offsets. All inputs come from ConversionData fields and the result goes back into resultEasting
 * and resultNorthing.
 */
package geodesy2;

import app.files.Point2D;

public class PositionConverter {

    public static final class ConversionData {
        public double easting;
        public EccentricityTerms ellipsoid;
        public double eccentricitySq;
        public double latitude;
        public double longitude;
        public double originLat;
        public double projX;
        public double projY;
        public double resultEasting;
        public double resultNorthing;
    }

    public static void convert(ConversionData data) {
        EccentricityTerms ellipsoid = data.ellipsoid;
        double semiMajor = ellipsoid.base;
        // ellipsoid.factor acts as the squared eccentricity in the radius formulas below.
        double primeMeridian = ellipsoid.factor;
        double eccentricity = Math.sqrt(primeMeridian);
        // The point is projX and projY; the field latitude is the reference latitude, originLat is
        // subtracted from the longitude, longitude is passed to TransverseMercator, and easting
        // and eccentricitySq are the added offsets.
        double lat = data.projX;
        double lon = data.projY;

        double projectedX = data.latitude;
        double projectedY = data.originLat;
        double primeMeridianLat = data.longitude;
        double falseEasting = data.easting;
        double falseNorthing = data.eccentricitySq;

        // m = a(1-e²)/(1-e²sin²φ)^1.5 and v4 = a/sqrt(1-e²sin²φ); their geometric mean gives one
        // scale applied to both axes.
        double m = semiMajor * (1.0 - primeMeridian) / Math.pow(1.0 - primeMeridian * Math.pow(Math.sin(projectedX), 2.0), 1.5);
        double v4 = semiMajor / Math.pow(1.0 - primeMeridian * Math.pow(Math.sin(projectedX), 2.0), 0.5);
        double scaleFactor = Math.sqrt(m * v4);

        TransverseMercator tm = new TransverseMercator(primeMeridian, projectedX, primeMeridianLat);
        Point2D projectedCoords = tm.project(lat, lon - projectedY);

        double gridX = falseEasting + projectedCoords.xCoord * scaleFactor;
        double gridY = falseNorthing + projectedCoords.yCoord * scaleFactor;

        data.resultEasting = gridX;
        data.resultNorthing = gridY;
    }
}
