package geodesy2;

/**
 * Marker interface.
 */
public interface TransformMarker {
}
