package geodesy2;

import app.files.Point3D;
import com.bratania.stxrefsys.TransformType;

/**
 * Extends ProjectionHost2 with binding a GeodeticTransform model and transforming Point3D values.
 */
public interface GeodeticSystem extends ProjectionHost2 {
    boolean transformPair(Point3D source, Point3D target);

    boolean setModel(GeodeticTransform model);

    boolean reset();

    TransformType getProjection();

    boolean replaceModel(GeodeticTransform model);

    GeodeticTransform getModel();

    boolean transformPoints(Point3D source, Point3D target);
}
