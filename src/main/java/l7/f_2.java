package l7;

/**
 * Argument checks (the minified name of a preconditions helper).
 */
public final class f_2 {
    private f_2() {
    }

    /** The reference itself; NullPointerException with the message when it is null. */
    public static <T> T k(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
