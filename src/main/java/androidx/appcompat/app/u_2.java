package androidx.appcompat.app;

/** Shared arithmetic helper of the projection code: {@code offset - sin(angle) * factor}. */
public final class u_2 {
    private u_2() {
    }

    public static double a(double angle, double factor, double offset) {
        return offset - Math.sin(angle) * factor;
    }
}
