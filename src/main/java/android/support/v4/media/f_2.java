package android.support.v4.media;

/** A builder that starts with the two given values. */
public final class f_2 {
    private f_2() {
    }

    public static StringBuilder a(Object first, Object second) {
        return new StringBuilder().append(first).append(second);
    }
}
