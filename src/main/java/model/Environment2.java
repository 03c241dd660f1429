/*
 * Holds the parts of a job file's coordinate system. Each part is created once with its defaults
 * and handed out by reference, so callers fill or read them in place. None of the fields is ever
 * replaced.
 */
package model;

import java.util.ArrayList;
import java.util.List;

/** The coordinate system of a job file (jobfile/environment/coordinatesystem). */
public class Environment2 {

    private final Ellipsoid ellipsoid = new Ellipsoid();
    private final Datum datum = new Datum();
    private final Projection2 projection = new Projection2();
    private final HorizontalAdjustment horizontalAdjustment = new HorizontalAdjustment();
    private final VerticalAdjustment verticalAdjustment = new VerticalAdjustment();
    private final LocalSite localSite = new LocalSite();
    /**
     * Starts empty, and the getter returns this same list, so callers add the pairs to it
     * directly.
     */
    private final List<CoordinateSystem> coordinateSystems = new ArrayList<>();

    public Ellipsoid getEllipsoid() {
        return ellipsoid;
    }

    public Datum getDatum() {
        return datum;
    }

    public Projection2 getProjection() {
        return projection;
    }

    public HorizontalAdjustment getHorizontalAdjustment() {
        return horizontalAdjustment;
    }

    public VerticalAdjustment getVerticalAdjustment() {
        return verticalAdjustment;
    }

    public LocalSite getLocalSite() {
        return localSite;
    }

    /** The calibration point pairs. */
    public List<CoordinateSystem> getCoordinateSystems() {
        return coordinateSystems;
    }
}
