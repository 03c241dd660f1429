package androidx.appcompat.app;

/** Shared arithmetic helper of the projection code: {@code sin(angle) * factor + offset}. */
public final class SinTermSum {
    private SinTermSum() {
    }

    public static double sinTimesPlus(double angle, double factor, double offset) {
        return Math.sin(angle) * factor + offset;
    }
}
