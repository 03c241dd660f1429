/*
 * Converts between geodetic coordinates and spherical Mercator plane coordinates, and keeps the
 * projection's parameter record in a database. The forward path has the active ProjectionModel
 * shift a 3D point into offset geodetic coordinates, then calls SphericalMercator.project; the
 * inverse path calls SphericalMercator.unproject. A clipped result counts as failure. The active
 * model is held weakly and is null until setSystem, so transformPoint and transformCoords return
 * false until then. computeParams returns fixed values.
 */
package geodesy2;

import app.db.ProjectionQueries;
import app.files.GeodeticPoint;
import app.files.LatLon;
import app.files.Point2D;
import app.files.Point3D;
import app.files.SqliteHelper;
import com.bratania.stxrefsys.ProjectionType;
import util.CoordOriginWriter;

import java.lang.ref.WeakReference;

public class WebMercatorTransform extends AbstractTransform implements DatumTransformer {
    private WeakReference<ProjectionRegistry> cacheRef;
    /**
     * reset and selectRecord replace this record.
     */
    protected CloneableRecordB helper;
    /**
     * Null until setSystem is given a model; getActive treats a null reference and a collected
     * model alike.
     */
    private WeakReference<ProjectionModel> activeRef;
    private WeakReference<SqliteHelper> projectionRef;

    public WebMercatorTransform(ProjectionContext context) {
        super(context);
        this.cacheRef = new WeakReference<>(context.getSourceCache());
        this.projectionRef = new WeakReference<>(context.getEllipsoidSource());
        this.helper = new CloneableRecordB();
        this.activeRef = null;
    }

    @Override
    public boolean transformPoint(Point3D input, Point2D output) {
        boolean projected = false;
        ProjectionModel projectionModel = getActive();
        if (projectionModel != null) {
            GeodeticPoint offsetPoint = new GeodeticPoint();
            projected = projectionModel.toOffset(input, offsetPoint);
            if (projected) {
                projected = false;
                // Fetched again because the weakly held model may be gone after toOffset.
                projectionModel = getActive();
                if (projectionModel != null) {
                    this.helper.cloneTyped();
                    SphericalMercator.ForwardPoint forward = new SphericalMercator.ForwardPoint();
                    forward.latitude = offsetPoint.latitude;
                    forward.longitude = offsetPoint.longitude;
                    SphericalMercator.project(forward);
                    // Clipped coordinates are written here, but projected stays false, so the
                    // block below zeroes them.
                    if (forward.longitudeClipped || forward.latitudeClipped) {
                        output.xCoord = forward.x;
                        output.yCoord = forward.y;
                    } else {
                        output.xCoord = forward.x;
                        output.yCoord = forward.y;
                        projected = true;
                    }
                } else {
                    output.setZero();
                }
            }
        }
        if (!projected) {
            output.setZero();
        }
        return projected;
    }

    @Override
    public boolean transformCoords(Point2D input, LatLon output) {
        this.helper.cloneTyped();
        ProjectionModel projectionModel = getActive();
        if (projectionModel != null) {
            SphericalMercator.InversePoint inverse = new SphericalMercator.InversePoint();
            inverse.x = input.xCoord;
            inverse.y = input.yCoord;
            SphericalMercator.unproject(inverse);
            // Unlike the forward path, clipped latitude and longitude remain in the output while
            // false is returned.
            if (inverse.xClipped || inverse.yClipped) {
                output.latitude = inverse.latitude;
                output.longitude = inverse.longitude;
            } else {
                output.latitude = inverse.latitude;
                output.longitude = inverse.longitude;
                return true;
            }
        } else {
            // A missing model is the only case where the output is zeroed.
            output.setZero();
        }
        return false;
    }

    @Override
    public String translate(String key) {
        ProjectionRegistry registry = cacheRef.get();
        return registry == null ? key : registry.lookupString(key);
    }

    @Override
    public boolean reset() {
        this.activeRef = null;
        this.helper = new CloneableRecordB().cloneTyped();
        return loadParams();
    }

    @Override
    public ProjectionType getMethod() {
        return ProjectionType.rs_proj_WM;
    }

    @Override
    protected boolean loadParams() {
        String[] oparams;
        boolean saved;
        if (this.resolved) {
            return true;
        }
        if (isUndefined()) {
            return true;
        }
        SqliteHelper database = projectionRef.get();
        oparams = new String[]{String.valueOf(0.0)};
        saved = false;
        int transformId = getTransformId();
        if (transformId >= 0) {
            int processId = ProjectionQueries.saveProjection(database,
                    transformId, this, oparams);
            if (processId == transformId) {
                saved = true;
            }
        } else {
            int processId = ProjectionQueries.saveProjection(database,
                    -1, this, oparams);
            if (processId >= 0) {
                setTransformId(processId);
                saved = true;
            }
        }
        return saved;
    }

    @Override
    public boolean computeParams(LatLon input, LatLon output, double[] results, double[] out0, double[] out1) {
        // Fixed values regardless of the points or the active model; the method always returns
        // true.
        results[0] = 6378137.0;
        out0[0] = 6378137.0;
        out1[0] = 1.0;
        return true;
    }

    public ProjectionModel getActive() {
        WeakReference<ProjectionModel> selectionModelWeakReference = this.activeRef;
        if (selectionModelWeakReference == null) {
            return null;
        }
        return selectionModelWeakReference.get();
    }

    /**
     * Stores the id and looks up its uid; an empty uid returns false. Undefined transforms return
     * true without touching the helper; otherwise the helper is replaced with a new record.
     */
    protected boolean selectRecord(int pos) {
        this.transformId = pos;
        this.transformCode = ProjectionQueries.getProjectionUid(this.projectionRef.get(), this.transformId);
        if (CoordOriginWriter.isEmpty(this.transformCode)) {
            return false;
        }
        if (isUndefined()) {
            return true;
        }
        SqliteHelper database = this.projectionRef.get();
        int recordId = this.transformId;
        CloneableRecordB helper = new CloneableRecordB();
        ProjectionQueries.getProjectionParams(database, recordId);
        this.helper = helper;
        return true;
    }

    @Override
    public void setListener(ResettableInt listener) {
        listener.reset();
    }

    @Override
    public boolean setSystem(ProjectionModel model) {
        if (model == null) {
            this.activeRef = null;
            return true;
        }
        this.activeRef = new WeakReference<>(model);
        return true;
    }
}
