/*
 * Converts between geodetic coordinates and Gauss-Krüger grid coordinates using six stored
 * coefficients: coefA is the false easting, coefB the false northing, coefD the central meridian
 * and coefE the scale factor, while coefC and coefF are only stored and persisted. reset picks
 * defaults by transformCode and saves them through loadParams, and selectProjection reads them
 * back from a database row. Both conversion directions and computeParams need a ProjectionModel
 * from setSystem for the ellipsoid; reset clears it, so setSystem must follow any reset.
 */
package geodesy2;

import app.db.ProjectionQueries;
import app.files.GeoMath;
import app.files.GeodeticPoint;
import app.files.LatLon;
import app.files.Point2D;
import app.files.Point3D;
import app.files.SqliteHelper;
import app.survey.Ratios;
import app.util.GridConverter;
import com.bratania.stxrefsys.ProjectionType;
import java.lang.ref.WeakReference;
import util.CoordOriginWriter;

/**
 * Gauss-Krüger projection, with default parameters for the
 * Lithuanian LKS94 and Polish EUREF89 CS92 systems.
 */
public class GridPelveBex extends AbstractTransform implements DatumTransformer {

    /**
     * Only ever replaced as a whole; readers go through getProjectionParams, which hands out a
     * copy, so callers cannot alter this instance.
     */
    protected AffineMatrix projParams;
    private ProjectionModel projection;
    /**
     * Weak references: once the database or registry is collected, get returns null, and translate
     * then falls back to the input text.
     */
    private WeakReference<SqliteHelper> projFileRef;
    private WeakReference<ProjectionRegistry> ownerRef;

    public GridPelveBex(ProjectionContext parent) {
        super(parent);
        this.ownerRef = new WeakReference<ProjectionRegistry>(parent.getSourceCache());
        this.projFileRef = new WeakReference<SqliteHelper>(parent.getEllipsoidSource());
        this.projParams = new AffineMatrix();
        this.projection = null;
    }

    /**
     * Forward conversion: toOffset first turns the input into a geodetic point, then
     * GeodesyMath.forward projects it with the stored coefficients; if the model is missing or
     * toOffset fails, transX is zeroed and false is returned.
     */
    @Override
    public boolean transformPoint(Point3D translate, Point2D transX) {
        ProjectionModel model = this.projection;
        boolean success = false;
        if (model != null) {
            GeodeticPoint geodeticPoint = new GeodeticPoint();
            boolean transformed = model.toOffset(translate, geodeticPoint);
            if (transformed) {
                ProjectionModel proj = this.projection;
                if (proj != null) {
                    AffineMatrix pars = this.getProjectionParams();
                    // With the LKS94 defaults this projects about the 24°E meridian with scale
                    // 0.9998 and adds 500000 to the easting.
                    GeodesyMath.ForwardState f = new GeodesyMath.ForwardState();
                    f.ellipsoid = proj.getEllipsoid();
                    double depht = pars.coefC;
                    f.originLongitude = pars.coefD;
                    f.falseEasting = pars.coefA;
                    f.falseNorthing = pars.coefB;
                    f.scale = pars.coefE;
                    f.latitude = geodeticPoint.latitude;
                    f.longitude = geodeticPoint.longitude;
                    GeodesyMath.forward(f);
                    double easting = f.easting;
                    double northing = f.northing;
                    transX.xCoord = easting;
                    transX.yCoord = northing;
                    success = true;
                }
                if (!success) {
                    transX.setZero();
                }
            } else {
                success = transformed;
            }
        }
        if (!success) {
            transX.setZero();
        }
        return success;
    }

    /**
     * Inverse conversion: needs only the ellipsoid from the model, so toOffset plays no part;
     * without a model transX is zeroed and false is returned.
     */
    @Override
    public boolean transformCoords(Point2D translate, LatLon transX) {
        ProjectionModel proj = this.projection;
        boolean success = proj != null;
        if (success) {
            AffineMatrix pars = this.getProjectionParams();
            GeodesyMath.InverseState f = new GeodesyMath.InverseState();
            f.ellipsoid = proj.getEllipsoid();
            double depht = pars.coefC;
            f.originLongitude = pars.coefD;
            f.falseEasting = pars.coefA;
            f.falseNorthing = pars.coefB;
            f.scale = pars.coefE;
            f.easting = translate.xCoord;
            f.northing = translate.yCoord;
            GeodesyMath.inverse(f);
            double latitude = f.latitude;
            double longitude = f.longitude;
            transX.latitude = latitude;
            transX.longitude = longitude;
        }
        if (!success) {
            transX.setZero();
        }
        return success;
    }

    @Override
    public boolean setSystem(ProjectionModel system) {
        this.projection = system;
        return true;
    }

    @Override
    public String translate(String text) {
        ProjectionRegistry registry = this.ownerRef.get();
        return registry == null ? text : registry.lookupString(text);
    }

    /**
     * Drops the current model, then chooses defaults by transformCode; the Polish code gives false
     * northing -5300000, central meridian 19°E and scale 0.9993, and unknown codes get zero
     * offsets with scale 1.
     */
    @Override
    public boolean reset() {
        this.projection = null;
        String localConstant = this.transformCode;
        AffineMatrix newParams = new AffineMatrix();
        if ("SYSTEM.PROJ.LITHUANIA-LKS94".equals(localConstant)) {
            newParams.coefA = 500000.0;
            newParams.coefB = 0.0;
            newParams.coefC = 0.0;
            newParams.coefD = GeoMath.toDecimal(24.0, 0.0, 0.0, 'E');
            newParams.coefE = 0.9998;
            newParams.coefF = 6.0;
        } else if ("SYSTEM.PROJ.POLAND-EUREF89CS92".equals(localConstant)) {
            newParams.coefA = 500000.0;
            newParams.coefB = -5.3E6;
            newParams.coefC = 0.0;
            newParams.coefD = GeoMath.toDecimal(19.0, 0.0, 0.0, 'E');
            newParams.coefE = 0.9993;
            newParams.coefF = 10.0;
        } else {
            newParams.coefA = 0.0;
            newParams.coefB = 0.0;
            newParams.coefC = 0.0;
            newParams.coefD = 0.0;
            newParams.coefE = 1.0;
            newParams.coefF = 6.0;
        }
        this.projParams = newParams.copy();
        // The result of reset is the result of saving the new defaults.
        return this.loadParams();
    }

    @Override
    public ProjectionType getMethod() {
        return ProjectionType.rs_proj_GK;
    }

    /**
     * Returns true without saving once resolved or when the transform is undefined; otherwise
     * writes the six coefficients as strings in the order A to F, which is the order
     * selectProjection parses them back.
     */
    @Override
    protected boolean loadParams() {
        if (this.resolved) return true;
        boolean success = true;
        if (!this.isUndefined()) {
            SqliteHelper db = this.projFileRef.get();
            AffineMatrix pars = this.getProjectionParams();
            String[] params = new String[]{
                String.valueOf(pars.coefA),
                String.valueOf(pars.coefB),
                String.valueOf(pars.coefC),
                String.valueOf(pars.coefD),
                String.valueOf(pars.coefE),
                String.valueOf(pars.coefF)
            };
            int id = this.getTransformId();
            // An existing row counts as saved only when the same id comes back; id -1 asks for a
            // new row, and the returned id is adopted only when non-negative.
            if (id >= 0) {
                success = ProjectionQueries.saveProjection(db, id, this, params) == id;
            } else {
                int newId = ProjectionQueries.saveProjection(db, -1, this, params);
                if (newId >= 0) {
                    this.setTransformId(newId);
                    success = true;
                } else {
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Projects both points, gets scale and convergence at their mean latitude, then derives a
     * factor from the grid azimuth and a line scale from the two eastings; outputDouble and
     * outputArray are written only when a model is set and getScaleAndConvergence succeeds.
     */
    @Override
    public boolean computeParams(LatLon p1, LatLon p2, double[] outputInt, double[] outputDouble, double[] outputArray) {
        boolean success;
        AffineMatrix pars = this.getProjectionParams();
        ProjectionModel proj = this.projection;
        if (proj != null) {
            GeodesyMath.ForwardState f = new GeodesyMath.ForwardState();
            f.ellipsoid = proj.getEllipsoid();
            double lorigin = pars.coefC;
            f.originLongitude = pars.coefD;
            f.falseEasting = pars.coefA;
            f.falseNorthing = pars.coefB;
            f.scale = pars.coefE;
            f.latitude = p1.latitude;
            f.longitude = p1.longitude;
            GeodesyMath.forward(f);
            double p1East = f.easting;
            double p1North = f.northing;

            f.latitude = p2.latitude;
            f.longitude = p2.longitude;
            GeodesyMath.forward(f);
            double p2East = f.easting;
            double p2North = f.northing;

            // Plain average: latitudes 0.90 and 0.92 give 0.91.
            double centerLat = (p1.latitude + p2.latitude) * 0.5;
            double[] radTmp = new double[1];
            double[] radTmp2 = new double[1];
            success = proj.getScaleAndConvergence(centerLat, outputInt, radTmp, radTmp2);
            if (success) {
                double dx = p2East - p1East;
                double dy = p2North - p1North;
                // A zero easting difference is handled apart: due south (dy below zero) gives π,
                // otherwise 0; every other case goes through atan2 and compassToMath.
                double radAz = dx == 0.0
                    ? (dy < 0.0 ? Math.PI : 0.0)
                    : GeoMath.compassToMath(Math.atan2(dy, dx));
                double cosAz = Math.cos(radAz);
                outputDouble[0] = Ratios.scaledRatio(
                    cosAz, cosAz,
                    TrigPowerMath.cosPow(centerLat, 2.0, f.ellipsoid.factor),
                    1.0, radTmp2[0]);
                // Eastings are taken relative to the false easting: with 500000 as false easting,
                // 510000 and 520000 become 10000 and 20000.
                outputArray[0] = GridConverter.lineScale(
                    f.scale,
                    outputInt[0],
                    p1East - f.falseEasting,
                    p2East - f.falseEasting);
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Each call returns a fresh copy, so changes to the result do not reach this transformer.
     */
    public AffineMatrix getProjectionParams() {
        return this.projParams.copy();
    }

    /**
     * Records the id and looks up its code, failing with the coefficients untouched when the code
     * is empty; otherwise, if defined, replaces them with the row's values, or with a default
     * AffineMatrix when fewer than six come back. Double.parseDouble throws NumberFormatException
     * on a malformed value.
     */
    protected boolean selectProjection(int selected) {
        this.transformId = selected;
        this.transformCode = ProjectionQueries.getProjectionUid(this.projFileRef.get(), this.transformId);
        boolean success = !CoordOriginWriter.isEmpty(this.transformCode);
        if (success && !this.isUndefined()) {
            SqliteHelper db = this.projFileRef.get();
            int id = this.transformId;
            AffineMatrix pars = new AffineMatrix();
            String[] params = ProjectionQueries.getProjectionParams(db, id);
            if (params != null && params.length >= 6) {
                pars.coefA = Double.parseDouble(params[0]);
                pars.coefB = Double.parseDouble(params[1]);
                pars.coefC = Double.parseDouble(params[2]);
                pars.coefD = Double.parseDouble(params[3]);
                pars.coefE = Double.parseDouble(params[4]);
                pars.coefF = Double.parseDouble(params[5]);
            }
            this.projParams = pars;
        }
        return success;
    }

    /**
     * Only resets the target; it is not kept.
     */
    @Override
    public void setListener(ResettableInt target) {
        target.reset();
    }
}
