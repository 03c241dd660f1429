package androidx.appcompat.app;

/** Shared arithmetic helper of the projection code: {@code offset - sin(angle) * factor}. */
public final class SinTermDifference {
    private SinTermDifference() {
    }

    public static double offsetMinusSinTimes(double angle, double factor, double offset) {
        return offset - Math.sin(angle) * factor;
    }
}
