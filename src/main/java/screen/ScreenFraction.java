package screen;

/** Lengths on the screen given as a fraction of its size. */
public final class ScreenFraction {

    private ScreenFraction() {
    }

    /** fraction of the smallest of the three lengths (pixels). */
    public static double of(double a, double b, double c, double fraction) {
        return Math.min(a, Math.min(b, c)) * fraction;
    }
}
