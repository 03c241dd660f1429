package androidx.appcompat.app;

/** Shared arithmetic helper of the projection code: {@code sin(angle) * factor + offset}. */
public final class t_2 {
    private t_2() {
    }

    public static double a(double angle, double factor, double offset) {
        return Math.sin(angle) * factor + offset;
    }
}
