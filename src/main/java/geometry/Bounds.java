package geometry;

/**
 * An axis-aligned extent (BoundingBox) that boxes are compared with and copied from.
 */
public interface Bounds {
    boolean isEmpty();

    boolean isEnabled();
}
