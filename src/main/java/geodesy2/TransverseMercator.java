/*
 * Projects latitude/longitude given in radians to plane x/y using series expansions. The
 * constructor does all the setup and keeps the results in one Coefficients object. From the value
 * given as flattening it builds a meridian-arc series, evaluates the arc at the origin latitude
 * and derives fourteen coefficients there. project then needs only the point's own arc, its
 * distance from the origin arc and a scaled longitude, which it combines with those coefficients.
 */
package geodesy2;

import app.files.Point2D;
import app.geo.projection.SeriesSum;
import math.GeodeticMath;
import unnamed.ArithmeticSeries;

public class TransverseMercator {
  private final Coefficients coeffs = new Coefficients();

  public TransverseMercator(double flattening, double originLatitude, double scale) {
    coeffs.flattening = flattening;
    coeffs.oneMinusFlattening = 1.0 - flattening;
    coeffs.originLatitude = originLatitude;
    coeffs.scale = scale;

    // series[0] is 1 and series[k] is the k-th term: f/4, 3f²/64 and 5f³/256 for k = 1, 2 and 3,
    // with f the flattening argument.
    double[] series = new double[20];
    series[0] = 1.0;

    double term = flattening;
    double twoPow = 1.0;
    double factorial = 1.0;
    double counter = 1.0;
    double arg = 1.0;
    double scaleFactor = 4.0;
    double sum = 1.0;
    double partial;
    int degree = 1;

    // Add series terms until the partial sum stops changing or the table is full
    while (true) {
      if (degree >= series.length) {
        partial = sum;
        break;
      }
      // Trace for degree 1: twoPow 1, scaleFactor 4, factorial 1 and arg 1 give f/4. The updates
      // then make degree 2 use 9, 16, 2 and 3, giving 9f²/192 = 3f²/64.
      twoPow *= arg * arg;
      series[degree] = twoPow / (scaleFactor * factorial * factorial * arg) * term;
      partial = sum - series[degree];
      term *= flattening;
      scaleFactor *= 4.0;
      counter += 1.0;
      factorial *= counter;
      arg += 2.0;
      // Stops once subtracting the term no longer changes the double sum; that term's degree is
      // then left out of the counts below.
      if (partial == sum) {
        break;
      }
      degree++;
      sum = partial;
    }

    sum = partial;

    MeridianDistance.ProjectionCoefficients arcSeries = new MeridianDistance.ProjectionCoefficients();
    // The coefficient count equals the stopping degree, so the table covers terms 0 to degree - 1.
    arcSeries.order = degree - 1;
    arcSeries.coefficients = new double[degree];
    arcSeries.eccentricity = flattening;
    arcSeries.scale = sum;

    // 1 - sum is the total of all subtracted terms. Each later coefficient drops one more term and
    // is scaled by 2/3, 8/15, 48/105 and so on.
    partial = 1.0 - sum;
    arcSeries.coefficients[0] = partial;
    double oddNumerator = 1.0;
    double evenNumerator = 1.0;
    double oddDenominator = 3.0;
    double evenDenominator = 2.0;

    for (int i = 1; i < degree; i++) {
      partial -= series[i];
      oddNumerator *= evenDenominator;
      evenNumerator *= oddDenominator;
      arcSeries.coefficients[i] = (partial * oddNumerator) / evenNumerator;
      evenDenominator += 2.0;
      oddDenominator += 2.0;
    }

    coeffs.arcSeries = arcSeries;

    double sin = Math.sin(coeffs.originLatitude);
    double cos = Math.cos(coeffs.originLatitude);
    coeffs.originArc = MeridianDistance.evaluate(coeffs.originLatitude, sin, cos, coeffs.arcSeries);

    // n is f·sin² of the origin latitude and eps = 1 - n; sqrtInv = 1/sqrt(eps) appears in coef3,
    // coef7, coef10 and coef11.
    double n = flattening * sin * sin;
    double eps = 1.0 - n;
    double sqrtEps = Math.sqrt(eps);
    double sqrtInv = 1.0 / sqrtEps;

    // eps2 = eps²/(1 - f), and its square eps4 scales the higher coefficients.
    double eps2 = eps * eps / coeffs.oneMinusFlattening;
    double eps4 = eps2 * eps2;
    double tan = Math.tan(coeffs.originLatitude);
    double tan2 = tan * tan;

    Coefficients c = coeffs;
    c.coef1 = eps2 / 4.0;
    c.coef2 = (tan2 * 2.0 - 1.0 - n * 2.0) * eps2 / 12.0;
    c.coef3 = (tan2 * 4.0 + 1.0) * (eps2 * tan) / (sqrtInv * 12.0);
    c.coef4 = eps4 / 24.0;
    c.coef5 = ((tan2 * 12.0 + 11.0) * tan2 + -1.0) * eps4 / 24.0;
    c.coef6 = ((11.0 - tan2 * 2.0) * tan2 + -2.0) * eps4 / 240.0;
    c.coef7 = tan / (sqrtInv * 2.0);
    c.coef8 = eps2 / 12.0;
    c.coef9 = (tan2 * 2.0 + 1.0 - n * 2.0) * eps2 / 4.0;
    c.coef10 = (2.0 - tan2) * (eps2 * tan) / (sqrtInv * 24.0);
    c.coef11 = (tan2 * 4.0 + 5.0) * (eps2 * tan) / (sqrtInv * 8.0);
    c.coef12 = ((6.0 * tan2 + -5.0) * tan2 + -2.0) * eps4 / 48.0;
    c.coef13 = ((tan2 * 12.0 + 19.0) * tan2 + 5.0) * eps4 / 24.0;
    c.coef14 = eps4 / 120.0;
  }

  /**
   * deltaArc is the meridian arc from the origin latitude to the point. eps comes from
   * GeodeticMath.scaledLongitude, with the longitude multiplied by cos(latitude). x is a series in
   * eps using coef1 to coef6, y is a series in deltaArc using coef7 to coef14, and both are
   * multiplied by the scale.
   */
  public Point2D project(double latitude, double longitude) {
    Point2D out = new Point2D();

    double cos = Math.cos(latitude);
    double sin = Math.sin(latitude);
    double arc = MeridianDistance.evaluate(latitude, sin, cos, coeffs.arcSeries);

    double deltaArc = arc - coeffs.originArc;
    double deltaArc2 = deltaArc * deltaArc;

    double eps = GeodeticMath.scaledLongitude(coeffs.flattening, sin, sin, 1.0, longitude * cos);
    double eps2 = eps * eps;
    double scale = coeffs.scale;

    double x = SeriesSum.evaluate(coeffs.coef4, deltaArc2, coeffs.coef1, deltaArc2, 1.0);
    x = (x - (coeffs.coef6 * eps2 + (coeffs.coef5 * deltaArc2 + (coeffs.coef3 * deltaArc + coeffs.coef2))) * eps2)
      * (eps * scale);

    double y1 = ArithmeticSeries.evaluate(coeffs.coef10, eps2, coeffs.coef7, eps2);
    double inner = (coeffs.coef9 - coeffs.coef12 * eps2) * eps2 + 1.0;
    double y2 = SeriesSum.evaluate(coeffs.coef14, deltaArc2, coeffs.coef8, deltaArc2, inner);

    double y = (((coeffs.coef13 * deltaArc + coeffs.coef11) * (eps2 * deltaArc) + y2) * deltaArc + y1) * scale;

    out.xCoord = x;
    out.yCoord = y;
    return out;
  }

  public static final class Coefficients {
    public MeridianDistance.ProjectionCoefficients arcSeries;
    public double scale;
    public double flattening;
    public double oneMinusFlattening;
    public double originLatitude;
    public double originArc;
    public double coef1;
    public double coef2;
    public double coef3;
    public double coef4;
    public double coef5;
    public double coef6;
    public double coef7;
    public double coef8;
    public double coef9;
    public double coef10;
    public double coef11;
    public double coef12;
    public double coef13;
    public double coef14;
  }
}
