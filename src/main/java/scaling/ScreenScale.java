package scaling;

/** A screen size over a reference width (the callers pass the size four times). */
public final class ScreenScale {

    private ScreenScale() {
    }

    public static double scale(double a, double b, double c, double d, double e) {
        return a / e;
    }
}
