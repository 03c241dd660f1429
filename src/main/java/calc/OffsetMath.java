package calc;

/** The offset of a guide line: its step number times the width (the callers pass the step four times). */
public final class OffsetMath {

    private OffsetMath() {
    }

    public static double clampedOffset(double a, double b, double c, double d, double e) {
        return a * b * e / (c * d);
    }
}
