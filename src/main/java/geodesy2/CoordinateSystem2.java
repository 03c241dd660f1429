package geodesy2;

import app.files.LatLon;
import app.files.Point2D;
import app.files.Point3D;
import com.bratania.stxrefsys.ProjectionType;

/**
 * A projected coordinate system of a ProjectionModel: geodetic to grid and back, the scale factors
 * between two points, and its projection method.
 */
public interface CoordinateSystem2 {
    /** Projects a geodetic point (latitude, longitude, height) to grid coordinates. */
    boolean transformPoint(Point3D source, Point2D target);

    /** Converts grid coordinates back to latitude and longitude. */
    boolean transformCoords(Point2D grid, LatLon result);

    String translate(String key);

    boolean reset();

    ProjectionType getMethod();

    /** Scale factor, distance ratio and angle offset between two points. */
    boolean computeParams(LatLon start, LatLon end, double[] scale, double[] distanceRatio, double[] angleOffset);

    void setListener(ResettableInt listener);

    boolean setSystem(ProjectionModel model);
}
