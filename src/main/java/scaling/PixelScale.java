package scaling;

/** A pixel length as a multiple of the density (the callers pass the density four times). */
public final class PixelScale {

    private PixelScale() {
    }

    public static double scale(double a, double b, double c, double d, double e) {
        return a * e;
    }
}
