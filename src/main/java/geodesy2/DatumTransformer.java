/*
 * Declares what a datum transformer adds to ProjectionHost2: point and coordinate transforms
 * reporting success, reset, its ProjectionType, a computation from two LatLon points into three
 * output arrays, and setting a listener and a system.
 */
package geodesy2;

import app.files.LatLon;
import app.files.Point2D;
import app.files.Point3D;
import com.bratania.stxrefsys.ProjectionType;

public interface DatumTransformer
extends ProjectionHost2 {

    public boolean transformPoint(Point3D point, Point2D result);

    public boolean transformCoords(Point2D point, LatLon result);

    public boolean reset();

    public ProjectionType getMethod();

    public boolean computeParams(LatLon fromPoint, LatLon toPoint, double[] firstResults, double[] secondResults, double[] thirdResults);

    public void setListener(ResettableInt visitor);

    public boolean setSystem(ProjectionModel system);
}
