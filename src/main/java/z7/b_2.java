package z7;

/**
 * An object handed through the map delegates in a wrapper (unwrapped by d_2.W0).
 */
public class b_2 {
    final Object value;

    public b_2(Object value) {
        this.value = value;
    }
}
