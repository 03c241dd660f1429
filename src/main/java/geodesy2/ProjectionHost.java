/*
 * Declares, on top of ProjectionHost2, keyed flag, lock and permission checks, accessors for
 * settings, storage and config objects, a readiness test, and two point checks.
 */
package geodesy2;

import app.files.GeodeticPoint;
import app.files.Point3D;

public interface ProjectionHost extends ProjectionHost2 {

    boolean hasFlag(String key);

    GridTransform getSettings();

    DatumTransformer getStorage();

    boolean isLocked(String key);

    boolean isAllowed(String key);

    ResettableInt getConfig();

    boolean isReady();

    boolean canSend(PointRecord point, Point3D pixels, GeodeticPoint returnLocation);

    boolean canReceive(PointRecord point, GeodeticPoint location, Point3D offsets);
}
