/*
 * Extends a Point2D with a pair of double bounds, and gives each bound a boolean flag and an
 * attached object, all addressed by index 1 (first) or 2 (second). The setters return this so
 * calls can be chained, and every indexed accessor throws a RuntimeException for any other index.
 * When converted to a Point3D, the z coordinate is the midpoint of the two bounds.
 */
package app.files;

public class Interval extends Point2D {
    /**
     * Bounds are stored exactly as passed in; nothing checks that first is at most second.
     */
    protected double first;
    protected double second;
    protected boolean firstFlag;
    protected boolean secondFlag;
    protected Object firstValue;
    protected Object secondValue;

    public Interval(Point2D xy, double lowerValue, double upperValue) {
        super(xy);
        first = lowerValue;
        second = upperValue;
        // Flags start false and values start null, so hasAnyFlag returns false until setFlag marks
        // one.
        firstFlag = false;
        secondFlag = false;
        firstValue = null;
        secondValue = null;
    }

    public double getDouble(int index) {
        switch (index) {
            case 1:
                return first;
            case 2:
                return second;
            default:
                throw new RuntimeException("index is out of range!");
        }
    }

    public Object getValue(int index) {
        switch (index) {
            case 1:
                return firstValue;
            case 2:
                return secondValue;
            default:
                throw new RuntimeException("index is out of range!");
        }
    }

    public boolean hasAnyFlag() {
        return firstFlag || secondFlag;
    }

    public boolean getFlag(int index) {
        switch (index) {
            case 1:
                return firstFlag;
            case 2:
                return secondFlag;
            default:
                throw new RuntimeException("index is out of range!");
        }
    }

    public Interval setFlag(int index, boolean newValue) {
        switch (index) {
            case 1:
                firstFlag = newValue;
                break;
            case 2:
                secondFlag = newValue;
                break;
            default:
                throw new RuntimeException("index is out of range!");
        }
        return this;
    }

    public Interval setValue(int index, Object newValue) {
        switch (index) {
            case 1:
                firstValue = newValue;
                break;
            case 2:
                secondValue = newValue;
                break;
            default:
                throw new RuntimeException("index is out of range!");
        }
        return this;
    }

    @Override
    public Point3D toPoint3D() {
        Point3D result = super.toPoint3D();
        // Midpoint of the bounds, for example first 2.0 and second 5.0 give zCoord 3.5; the other
        // coordinates come from the parent conversion.
        result.zCoord = (first + second) / 2;
        return result;
    }
}
