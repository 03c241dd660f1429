package ShapeLock;

/**
 * Coordinate arithmetic a * b + c + d of the transforms (for example a homography's denominator
 * h21 * y + h20 * x + 1).
 */
public final class CoordinateMath {

    private CoordinateMath() {
    }

    public static double multiplyAdd(double a, double b, double c, double d) {
        return a * b + c + d;
    }

    public static double scaledSum(double a, double b, double c, double d) {
        return a * b + c + d;
    }
}
