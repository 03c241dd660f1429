package android.support.v4.media;

/** A builder that starts with the given value. */
public final class e_2 {
    private e_2() {
    }

    public static StringBuilder a(Object first) {
        return new StringBuilder().append(first);
    }
}
