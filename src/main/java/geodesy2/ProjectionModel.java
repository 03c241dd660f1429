/*
 * Operations a projection model offers: conversions between grid points and geodetic or normalized
 * positions, an adjustable offset, its ellipsoid terms, and scale and convergence queries that
 * write their results into caller-supplied one-element arrays and return a success flag.
 */
package geodesy2;

import app.files.GeodeticPoint;
import app.files.LatLon;
import app.files.Point3D;

public interface ProjectionModel extends ProjectionHost2 {

    boolean toNormalized(Point3D grid, LatLon geo);

    boolean toOffset(Point3D grid, GeodeticPoint normalized);
    boolean offsetToGeo(GeodeticPoint normalized, Point3D grid);

    void setOffset(double falseEasting);
    EccentricityTerms getEllipsoid();

    boolean computeDestination(
            double latitude,
            double longitude,
            double localEasting,
            double localNorthing,
            Point3D geo);

    boolean getMeridianScale(double latitude, double[] meridianScale);
    boolean getParallelScale(double latitude, double[] parallelScale);
    boolean getScaleAndConvergence(double latitude, double[] meridianScale, double[] parallelScale, double[] angleToNorth);


}
