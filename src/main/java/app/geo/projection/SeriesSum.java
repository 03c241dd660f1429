package app.geo.projection;

/**
 * Two Horner steps of a power series in one variable: (a * b + c) * d + e, e.g. the transverse
 * Mercator terms 1 + c1·t + c4·t² with t the squared meridian-arc offset (geodesy2.TransverseMercator).
 */
public final class SeriesSum {

    private SeriesSum() {
    }

    public static double evaluate(double a, double b, double c, double d, double e) {
        return (a * b + c) * d + e;
    }
}
