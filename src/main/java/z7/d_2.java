package z7;

/**
 * Wraps and unwraps the objects the map delegates pass around.
 */
public final class d_2 {
    private d_2() {
    }

    public static b_2 X0(Object value) {
        return new b_2(value);
    }

    /** Wraps a value (the same as X0). */
    public static b_2 i3(Object value) {
        return new b_2(value);
    }

    /** The wrapped object; null for a null wrapper. */
    public static Object W0(b_2 wrapper) {
        return wrapper == null ? null : wrapper.value;
    }
}
