package unnamed;

/**
 * The result of testing a point against one segment (GeometryUtils.isOnBoundary): count is 1
 * when the point lies on the closed segment, onSegment when it lies strictly between its ends.
 */
public class PrecisionContext {

    public boolean onSegment;
    public int count;

    /** The point touches the segment, at an end or between them. */
    public boolean isHit() {
        return onSegment || count > 0;
    }
}
