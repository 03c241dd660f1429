/*
 * Holds two mutable iteration limits, maxDistance defaulting to 300.0 and tolerance to 9999999.0,
 * and copy returns a clone of both.
 */
package geodesy2;

public final class IterationSettings implements Cloneable {

    public double maxDistance = 300.0;
    public double tolerance = 9999999.0;

    public IterationSettings copy() {
        try {
            return (IterationSettings) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
