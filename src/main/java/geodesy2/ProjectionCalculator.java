/*
 * Projects a point with the ellipsoidal Lambert conformal conic formulas for two standard
 * parallels, reading every input from a ProjectionInput and writing easting and northing back into
 * it. For each latitude φ it forms m = cos φ / √(1 − e² sin² φ) and t = tan(π/4 − φ/2), divided by
 * the e/2 power of a ratio whose denominator is 1 + e·sin φ. It then derives the cone constant n
 * and the scaled radii from the t values. ellipsoid.factor is used as e² and ellipsoid.base as the
 * radius scale; angles go straight into Math trig, so they must be radians.
 */
package geodesy2;

import androidx.appcompat.app.SinTermSum;
import androidx.appcompat.app.SinTermDifference;

public class ProjectionCalculator {
   public static void project(ProjectionCalculator.ProjectionInput input) {
      EccentricityTerms ellipsoid = input.ellipsoid;
      double base = ellipsoid.base;
      double factor = ellipsoid.factor;
      double eccentricity = Math.sqrt(factor);
      double latitude = input.latitude;
      double latitude2 = input.latitude2;
      double latitude3 = input.latitude3;
      double centralLongitude = input.centralLongitude;
      double falseEasting = input.falseEasting;
      double falseNorthing = input.falseNorthing;
      double latitudeOrigin = input.latitudeOrigin;
      double longitude = input.longitude;
      double cos1 = Math.cos(latitude);
      double scaled1 = Math.sin(latitude) * factor;
      double m1 = cos1 / Math.sqrt(1.0D - Math.sin(latitude) * scaled1);
      double cos2 = Math.cos(latitude2);
      double scaled2 = Math.sin(latitude2) * factor;
      double m2 = cos2 / Math.sqrt(1.0D - Math.sin(latitude2) * scaled2);
      double tan1 = Math.tan(0.7853981633974483D - latitude / 2.0D);
      double ratio1 = SinTermDifference.offsetMinusSinTimes(latitude, eccentricity, 1.0D) / (Math.sin(latitude) * eccentricity + 1.0D);
      double halfEccentricity = eccentricity / 2.0D;
      double t1 = tan1 / Math.pow(ratio1, halfEccentricity);
      double t2 = Math.tan(0.7853981633974483D - latitude2 / 2.0D)
            / Math.pow(SinTermDifference.offsetMinusSinTimes(latitude2, eccentricity, 1.0D) / (Math.sin(latitude2) * eccentricity + 1.0D), halfEccentricity);
      double t3 = Math.tan(0.7853981633974483D - latitude3 / 2.0D)
            / Math.pow(SinTermDifference.offsetMinusSinTimes(latitude3, eccentricity, 1.0D) / (Math.sin(latitude3) * eccentricity + 1.0D), halfEccentricity);
      double t4 = Math.tan(0.7853981633974483D - latitudeOrigin / 2.0D)
            / Math.pow(SinTermDifference.offsetMinusSinTimes(latitudeOrigin, eccentricity, 1.0D) / (Math.sin(latitudeOrigin) * eccentricity + 1.0D), halfEccentricity);
      // n comes from the two parallels given by latitude and latitude2; equal parallels make both
      // logarithm differences zero, and n becomes NaN.
      double cone = (Math.log(m1) - Math.log(m2)) / (Math.log(t1) - Math.log(t2));
      // radiusFactor is base·m1/(n·t1ⁿ); multiplying it by tⁿ gives the radius for that latitude.
      double radiusFactor = m1 / (Math.pow(t1, cone) * cone) * base;
      // The radius from latitude3 is added to falseNorthing, and the one from latitudeOrigin is
      // paired with theta.
      double radius3 = Math.pow(t3, cone) * radiusFactor;
      double radiusOrigin = Math.pow(t4, cone) * radiusFactor;
      // theta scales the longitude difference by n, so a 1° difference with n = 0.75 turns the
      // cone by 0.75°.
      double theta = (longitude - centralLongitude) * cone;
      input.easting = SinTermSum.sinTimesPlus(theta, radiusOrigin, falseEasting);
      input.northing = falseNorthing + radius3 - Math.cos(theta) * radiusOrigin;
   }

   /**
    * easting and northing are outputs; every other field must be set before project is called.
    */
   public static final class ProjectionInput {
      public double centralLongitude;
      public double easting;
      public double falseEasting;
      public double falseNorthing;
      public EccentricityTerms ellipsoid;
      public double latitude;
      public double latitude2;
      public double latitude3;
      public double latitudeOrigin;
      public double longitude;
      public double northing;
   }
}
