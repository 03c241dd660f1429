package event;

/**
 * Told when a grid of a coordinate system changes (six integer arguments, as
 * geodesy2.NoOpUpdateListener takes them).
 */
public interface GridChangeListener {
    void onGridChanged(int a, int b, int c, int d, int e, int f);
}
