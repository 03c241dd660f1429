package numeric;

/**
 * The interpolation step a * b * c + d used by the grid, spline and projection formulas (for
 * example bilinear(dxy, fx, fy, base) is the cross term dxy * fx * fy added to the linear part).
 */
public final class Interpolation {

    private Interpolation() {
    }

    public static double interpolate(double a, double b, double c, double d) {
        return a * b * c + d;
    }

    public static float interpolate(float a, float b, float c, float d) {
        return a * b * c + d;
    }

    public static double bilinear(double a, double b, double c, double d) {
        return interpolate(a, b, c, d);
    }

    public static double mulAdd(double a, double b, double c, double d) {
        return interpolate(a, b, c, d);
    }

    public static double multiplyAdd(double a, double b, double c, double d) {
        return interpolate(a, b, c, d);
    }

    public static double addTripleProduct(double a, double b, double c, double d) {
        return interpolate(a, b, c, d);
    }

    public static double weightedSum(double a, double b, double c, double d) {
        return interpolate(a, b, c, d);
    }
}
