package p1;

/** Outlined arithmetic of app.can.CanMessages. */
public final class GeoMath {

    private GeoMath() {
    }

    /** a raised to b, plus c: powSum(x, 2, y * y) is the squared length of (x, y). */
    public static double powSum(double a, double b, double c) {
        return Math.pow(a, b) + c;
    }
}
