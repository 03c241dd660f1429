/*
 * Converts between geodetic coordinates and a plane grid for one fixed projection type, and keeps
 * that projection's parameter record in a database. The forward path has the active
 * ProjectionModel shift a 3D point into offset geodetic coordinates, then hands latitude and
 * longitude to GridConverterAlt. The inverse path evaluates a closed-form formula inline with
 * fixed origin constants. The active model is held only through a weak reference that stays null
 * until setSystem receives a model, so each conversion method returns false until then. reset
 * clears that model, replaces the helper record and saves parameters again through loadParams.
 */
package geodesy2;

import app.db.ProjectionQueries;
import app.files.GeoMath;
import app.files.GeodeticPoint;
import app.files.LatLon;
import app.files.Point2D;
import app.files.Point3D;
import app.files.Polar;
import app.files.SqliteHelper;
import app.survey.Ratios;
import app.util.GridConverter;
import cogo.MathUtil;
import com.bratania.stxrefsys.ProjectionType;
import util.CoordOriginWriter;
import geo.grid.GridConverterAlt;

import java.lang.ref.WeakReference;

public class EovTransform extends AbstractTransform implements DatumTransformer {
    /**
     * Read only by translate; once the registry has been collected, keys come back unchanged.
     */
    private WeakReference<ProjectionRegistry> cacheRef;
    /**
     * getHelper hands out cloneTyped() of this record rather than the field itself; reset and
     * selectRecord replace it.
     */
    protected CloneableRecordA helper;
    /**
     * Null until setSystem is given a model; getActive treats a null reference and a collected
     * model alike.
     */
    private WeakReference<ProjectionModel> activeRef;
    /**
     * Database handle used by loadParams and selectRecord; it is passed to ProjectionQueries even
     * if the referent has been collected.
     */
    private WeakReference<SqliteHelper> projectionRef;

    public EovTransform(ProjectionContext context) {
        super(context);
        this.cacheRef = new WeakReference<>(context.getSourceCache());
        this.projectionRef = new WeakReference<>(context.getEllipsoidSource());
        this.helper = new CloneableRecordA();
        this.activeRef = null;
    }

    @Override
    public boolean transformPoint(Point3D input, Point2D output) {
        boolean ok = false;
        ProjectionModel model = getActive();
        if (model != null) {
            GeodeticPoint offsetPoint = new GeodeticPoint();
            ok = model.toOffset(input, offsetPoint);
            if (ok) {
                ok = false;
                // The model is fetched again because it is only weakly held and may be gone after
                // the first stage.
                model = getActive();
                if (model != null) {
                    getHelper();
                    GridConverterAlt.GridPointAlt gridPoint = new GridConverterAlt.GridPointAlt();
                    gridPoint.ellipsoid = model.getEllipsoid();
                    // Latitude goes into inputX and longitude into inputY; outputX and outputY are
                    // copied to the output unchanged.
                    gridPoint.inputX = offsetPoint.latitude;
                    gridPoint.inputY = offsetPoint.longitude;
                    GridConverterAlt.convert(gridPoint);
                    output.xCoord = gridPoint.outputX;
                    output.yCoord = gridPoint.outputY;
                    ok = true;
                }
                if (!ok) {
                    output.setZero();
                }
            }
        }
        // Covers both a missing model and a failed toOffset.
        if (!ok) {
            output.setZero();
        }
        return ok;
    }

    // Inverse EOV projection: plane coordinates to latitude and longitude.
    @Override
    public boolean transformCoords(Point2D input, LatLon output) {
        getHelper();
        ProjectionModel projectionModel = getActive();
        boolean ok;
        if (projectionModel != null) {
            EccentricityTerms ellipsoid = projectionModel.getEllipsoid();
            double easting = input.xCoord;
            double northing = input.yCoord;
            int mode = GridConverterAlt.zero;
            double base = ellipsoid.base;
            // The origin latitudes and longitude are fixed degree-minute-second constants, not
            // values read from the model.
            double lat0 = GeoMath.toDecimal(47.0, 10.0, 0.0, 'N');
            double latRad = GeoMath.toDecimal(47.0, 7.0, 20.0578, 'N');
            double phi12 = GeoMath.toDecimal(47.0, 6.0, 0.0, 'N');
            double lon0 = GeoMath.toDecimal(19.0, 2.0, 54.8584, 'E');
            double factor = ellipsoid.factor;
            // Plane coordinates are shifted by fixed offsets and divided by a fixed radius times
            // scale; atan(exp(...)) then recovers a spherical latitude and the plain ratio a
            // spherical longitude.
            double sphereLat = (Math.atan(Math.exp((northing - 200000.0) / 6.379743001E06 / 0.99993)) - 0.7853981633974483) * 2.0;
            double sphereLon = (easting - 650000.0) / 6.379743001E06 / 0.99993;
            double cosPhi12 = Math.cos(phi12);
            double sinLatCos = Math.sin(sphereLat) * cosPhi12;
            double sinPhi12 = Math.sin(phi12);
            double sinPhi2 = Polar.cosineOffset(sphereLon, Math.cos(sphereLat) * sinPhi12, sinLatCos);
            // Both arcsines are written as atan(s/sqrt(1-s*s)), which stays within -π/2..π/2 and
            // becomes NaN if |s| exceeds 1.
            double phi2 = Math.atan(sinPhi2 / Math.sqrt(1.0 - sinPhi2 * sinPhi2));
            double sinLon = Math.sin(sphereLon);
            double sinLambda2 = Math.cos(sphereLat) * sinLon / Math.cos(phi2);
            double lambda2 = Math.atan(sinLambda2 / Math.sqrt(1.0 - sinLambda2 * sinLambda2));

            // The spherical latitude offset is multiplied up by a constant, corrected with a cubic
            // polynomial, divided back by the same constant and added to lat0.
            double deltaPhi = (phi2 - latRad) * 206264.806247;
            output.latitude = (6.5e-15 * deltaPhi * deltaPhi * deltaPhi + MathUtil.subtractProduct(deltaPhi, 2.4436e-08, deltaPhi, deltaPhi * 1.0015564086434678)) / 206264.806247 + lat0;
            // Longitude is the spherical longitude divided by a fixed ratio plus lon0.
            output.longitude = lambda2 / 1.0007197049 + lon0;
            ok = true;
        } else {
            ok = false;
        }
        // Reached with false only when no model is active.
        if (ok == false) {
            output.setZero();
        }
        return ok;
    }

    @Override
    public String translate(String key) {
        ProjectionRegistry registry = cacheRef.get();
        return registry == null ? key : registry.lookupString(key);
    }

    @Override
    public boolean reset() {
        // Clearing the model first means conversions fail after reset until setSystem is called
        // again.
        this.activeRef = null;
        this.helper = new CloneableRecordA().cloneTyped();
        return loadParams();
    }

    @Override
    public ProjectionType getMethod() {
        return ProjectionType.rs_proj_EOVVITEL2014;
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
        ProjectionModel model;
        double meanLat;
        double dx;
        double y1, scaleFactor, x1, x2;
        double[] azimuths;
        double azimuth;
        getHelper();
        model = getActive();
        boolean ok = false;
        if (model != null) {
            GridConverterAlt.GridPointAlt gridPoint = new GridConverterAlt.GridPointAlt();
            gridPoint.ellipsoid = model.getEllipsoid();
            gridPoint.inputX = input.latitude;
            gridPoint.inputY = input.longitude;
            GridConverterAlt.convert(gridPoint);
            x1 = gridPoint.outputX;
            y1 = gridPoint.outputY;
            gridPoint.inputX = output.latitude;
            gridPoint.inputY = output.longitude;
            GridConverterAlt.convert(gridPoint);
            x2 = gridPoint.outputX;
            double y2 = gridPoint.outputY;
            meanLat = (input.latitude + output.latitude) * 0.5;
            azimuths = new double[1];
            double[] convergence = new double[1];
            // The assignment makes the model's answer the method's return value.
            if (ok = model.getScaleAndConvergence(meanLat, results, azimuths, convergence)) {
                dx = x2 - x1;
                double dy = y2 - y1;
                azimuth = 0.0;
                // For a vertical line (dx 0) the azimuth is π when dy is negative and 0 otherwise;
                // for example dx 0, dy -5 gives π.
                if (dx != 0.0) {
                    azimuth = GeoMath.compassToMath(Math.atan2(dy, dx));
                } else if (dy < 0.0) {
                    azimuth = 3.141592653589793;
                }
                double cosAz = Math.cos(azimuth);
                scaleFactor = Ratios.scaledRatio(cosAz, cosAz, TrigPowerMath.cosPow(meanLat, 2.0, gridPoint.ellipsoid.factor), 1.0, convergence[0]);
                out0[0] = scaleFactor;
                // The first point's grid coordinates are shifted by the same fixed offsets used in
                // the inverse formula.
                out1[0] = GridConverter.lineScale(0.99993, results[0], x1 - 650000.0, y1 - 200000.0);
            }
        }
        return ok;
    }

    public CloneableRecordA getHelper() {
        return this.helper.cloneTyped();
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
        CloneableRecordA helper = new CloneableRecordA();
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
