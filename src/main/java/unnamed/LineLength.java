package unnamed;

/** Length of an AR line segment. */
public final class LineLength {
    private LineLength() {
    }

    /** The distance in metres between the segment's ends on the WGS84 ellipsoid. */
    public static double length(ArTarget target) {
        return target.start.distanceTo(target.end);
    }
}
