package app.math;

/**
 * Angles of evenly spaced rays.
 */
public final class AngleMath {
    private AngleMath() {
    }

    /** The angle of ray number i at the given step: the mean of the three index operands times step. */
    public static double stepAngle(double a, double b, double c, double step) {
        return (a + b + c) / 3.0 * step;
    }
}
