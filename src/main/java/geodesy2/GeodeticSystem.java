package geodesy2;

import app.files.Point3D;
import com.bratania.stxrefsys.TransformType;

/**
 * Extends ProjectionHost2 with binding a ProjectionModel model and transforming Point3D values.
 */
public interface GeodeticSystem extends ProjectionHost2 {
    boolean transformPair(Point3D source, Point3D target);

    boolean setModel(ProjectionModel model);

    boolean reset();

    TransformType getProjection();

    boolean replaceModel(ProjectionModel model);

    ProjectionModel getModel();

    boolean transformPoints(Point3D source, Point3D target);
}
