package calc;

/** Text scale from a canvas size: the size over a reference width (the callers pass the size three times). */
public final class ScaleMath {

    private ScaleMath() {
    }

    public static double scaleFactor(double a, double b, double c, double d) {
        return a * b / (c * d);
    }
}
