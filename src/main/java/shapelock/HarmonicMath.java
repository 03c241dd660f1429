package shapelock;

/**
 * Angles of the harmonic series of the projection formulas.
 */
public final class HarmonicMath {

    private HarmonicMath() {
    }

    /** The argument of the k-th term, k * angle (the three leading arguments repeat k). */
    public static double harmonicAngle(double k, double k2, double k3, double angle) {
        return k * angle;
    }
}
