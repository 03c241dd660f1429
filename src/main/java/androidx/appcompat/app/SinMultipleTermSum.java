package androidx.appcompat.app;

/** Shared arithmetic helper of the projection series: {@code sin(angle * multiple) * factor + offset}. */
public final class SinMultipleTermSum {
    private SinMultipleTermSum() {
    }

    public static double sinOfMultipleTimesPlus(double angle, double multiple, double factor, double offset) {
        return Math.sin(angle * multiple) * factor + offset;
    }
}
