package calc;

/** A size as a fraction of the text scale (the callers pass the scale three times). */
public final class GeoMath {

    private GeoMath() {
    }

    public static double scaledSize(double a, double b, double c, double d) {
        return a * b * d / c;
    }
}
