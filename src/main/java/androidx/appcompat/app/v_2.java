package androidx.appcompat.app;

/** Shared arithmetic helper of the projection series: {@code sin(angle * multiple) * factor + offset}. */
public final class v_2 {
    private v_2() {
    }

    public static double a(double angle, double multiple, double factor, double offset) {
        return Math.sin(angle * multiple) * factor + offset;
    }
}
