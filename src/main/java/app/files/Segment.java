package app.files;

/**
 * A straight segment between two points, owned by the CAD vertex it starts at. Intersections are
 * computed in plan (x, y); the heights at the crossing come back in the Interval.
 */
public class Segment {

    private final Point3D start;
    private final Point3D end;
    private Object owner;

    public Segment(Point3D start, Point3D end) {
        this.start = start;
        this.end = end;
    }

    public Point3D getStart() {
        return start;
    }

    public Point3D getEnd() {
        return end;
    }

    public Object getOwner() {
        return owner;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    /** True when the two segments share an end point, as neighbours on a polyline do. */
    public boolean isAdjacent(Segment other) {
        return start.equalsPoint(other.end) || end.equalsPoint(other.start)
                || start.equalsPoint(other.start) || end.equalsPoint(other.end);
    }

    /** True when p lies on this segment in plan, within 1e-9 of its length. */
    public boolean containsPoint(Point3D p) {
        double dx = end.xCoord - start.xCoord;
        double dy = end.yCoord - start.yCoord;
        double len2 = dx * dx + dy * dy;
        if (len2 == 0.0) {
            return p.distanceSquaredTo(start) <= 1e-18;
        }
        double t = ((p.xCoord - start.xCoord) * dx + (p.yCoord - start.yCoord) * dy) / len2;
        if (t < -1e-9 || t > 1 + 1e-9) {
            return false;
        }
        double cross = (p.xCoord - start.xCoord) * dy - (p.yCoord - start.yCoord) * dx;
        return cross * cross <= 1e-18 * len2 * Math.max(1.0, len2);
    }

    /**
     * The crossing of the two segments' lines, or null for parallel lines. Flag 1 (2) is set when
     * the crossing lies off this (the other) segment; unless projected is asked, such a crossing
     * gives null. The bounds are the heights of each segment at the crossing, and values 1 and 2
     * the nearer end point of this and of the other segment.
     */
    public Interval intersection(Segment other, boolean projected) {
        double ax = end.xCoord - start.xCoord;
        double ay = end.yCoord - start.yCoord;
        double bx = other.end.xCoord - other.start.xCoord;
        double by = other.end.yCoord - other.start.yCoord;
        double den = ax * by - ay * bx;
        if (Math.abs(den) < 1e-12) {
            return null;
        }
        double cx = other.start.xCoord - start.xCoord;
        double cy = other.start.yCoord - start.yCoord;
        double t = (cx * by - cy * bx) / den;
        double u = (cx * ay - cy * ax) / den;
        boolean offThis = t < -1e-9 || t > 1 + 1e-9;
        boolean offOther = u < -1e-9 || u > 1 + 1e-9;
        if (!projected && (offThis || offOther)) {
            return null;
        }
        Point2D xy = new Point2D(start.xCoord + t * ax, start.yCoord + t * ay);
        double zThis = start.zCoord + t * (end.zCoord - start.zCoord);
        double zOther = other.start.zCoord + u * (other.end.zCoord - other.start.zCoord);
        Interval result = new Interval(xy, zThis, zOther);
        result.setFlag(1, offThis);
        result.setFlag(2, offOther);
        result.setValue(1, t < 0.5 ? start : end);
        result.setValue(2, u < 0.5 ? other.start : other.end);
        return result;
    }
}
