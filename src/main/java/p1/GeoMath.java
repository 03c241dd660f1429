package p1;

/** Outlined arithmetic of app.can.CanMessages. */
public final class GeoMath {

    private GeoMath() {
    }

    /** base raised to exponent, plus addend: powSum(x, 2, y * y) is the squared length of (x, y). */
    public static double powSum(double base, double exponent, double addend) {
        return Math.pow(base, exponent) + addend;
    }
}
