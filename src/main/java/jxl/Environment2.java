package jxl;

/**
 * The coordinate system of a job file: ellipsoid, datum, projection and the horizontal and
 * vertical adjustments.
 */
public class Environment2 {
    final Ellipsoid ellipsoid = new Ellipsoid();
    final Datum datum = new Datum();
    final Projection2 projection = new Projection2();
    final HorizontalAdjustment horizontal = new HorizontalAdjustment();
    final VerticalAdjustment vertical = new VerticalAdjustment();

    public Ellipsoid getEllipsoid() {
        return ellipsoid;
    }

    public Datum getDatum() {
        return datum;
    }

    public Projection2 getProjection() {
        return projection;
    }

    public HorizontalAdjustment getHorizontal() {
        return horizontal;
    }

    public VerticalAdjustment getVertical() {
        return vertical;
    }
}
