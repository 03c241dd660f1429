/*
 * Evaluates phi times the scale, minus a term built from the product A·B and the eccentricity,
 * plus A·B times a polynomial in A·A whose coefficients and order come from
 * ProjectionCoefficients.
 */
package geodesy2;

public class MeridianDistance
{
    public MeridianDistance()
    {

    }

    public static double evaluate(double phi, double A, double B, ProjectionCoefficients c)
    {
        double sineA = A * B;
        double sineB = A * A;
        // Horner evaluation of the coefficient series in sineB
        int n = c.order;
        // coefficients needs order + 1 entries; with order 2 the loop yields (c2·s + c1)·s + c0,
        // where s = A·A.
        double series = c.coefficients[n];
        while (n > 0) {
            n--;
            series = series * sineB + c.coefficients[n];
        }
        return (phi * c.scale - sineA * c.eccentricity / Math.sqrt(1. - c.eccentricity * sineB)) +
                sineA * series;
    }

    public static final class ProjectionCoefficients {
        public int order;
        public double eccentricity;
        public double scale;
        public double[] coefficients;

    }

}
