/*
 * Converts between geodetic coordinates and EOV grid coordinates, and stores the projection's
 * single parameter row. The forward conversion first turns a point into latitude and longitude
 * through the attached ProjectionModel. It then hands them to GridConverter with the model's
 * ellipsoid. The inverse conversion evaluates fixed formulas inline. The model is held weakly:
 * setSystem attaches it, reset drops it, and each transform or computeParams call without a live
 * model returns false and zeroes its output. loadParams and setPelveBexCode share the weakly held
 * SqliteHelper through ProjectionQueries.
 */
package geodesy2;

import cogo.MathUtil;
import com.bratania.stxrefsys.ProjectionType;
import app.db.ProjectionQueries;
import app.files.GeoMath;
import app.files.GeodeticPoint;
import app.files.LatLon;
import app.files.Point2D;
import app.files.Point3D;
import app.files.Polar;
import app.files.SqliteHelper;
import geo.grid.GridConverter;
import java.lang.ref.WeakReference;
import app.survey.Ratios;
import util.CoordOriginWriter;

public class EovCoordinateSystem extends AbstractTransform implements DatumTransformer
{

    /**
     * Used only by translate and held weakly, so this object never keeps the registry alive.
     */
    private final WeakReference<ProjectionRegistry> labelSource;
    /**
     * Passed to the ProjectionQueries calls; once the helper has been collected, get() hands them
     * null.
     */
    private final WeakReference<SqliteHelper> pelveBexHandle;
    /**
     * Its onGridChanged callback does nothing.
     */
    protected final NoOpUpdateListener listener;
    /**
     * Null until setSystem attaches a model, and reset sets it back to null; the referent itself
     * may also be collected at any time.
     */
    private WeakReference<ProjectionModel> modelRef;

    public EovCoordinateSystem(ProjectionContext context)
    {
        super(context);
        this.labelSource = new WeakReference<>(context.getSourceCache());
        this.pelveBexHandle = new WeakReference<>(context.getEllipsoidSource());
        this.listener = new NoOpUpdateListener(0);
        this.modelRef = null;
    }

    @Override
    public boolean transformPoint(Point3D point, Point2D result) {
        boolean success, bool2 = false, converted = false;
        ProjectionModel model = getModel();
        converted = false;
        if (model != null) {
            GeodeticPoint geodeticPoint = new GeodeticPoint();
            // toOffset fills geodeticPoint from the input; a false return ends the call with a
            // zeroed result.
            converted = model.toOffset(point, geodeticPoint);
            if (converted) {
                // Fetched again because the weak reference can be cleared between the two reads.
                ProjectionModel projectionModel = getModel();
                if (projectionModel != null) {
                    GridConverter.GridPoint gridPoint = new GridConverter.GridPoint();
                    gridPoint.ellipsoid = projectionModel.getEllipsoid();
                    // Latitude goes in as inputX and longitude as inputY; the converter's outputX
                    // and outputY become the result's x and y.
                    gridPoint.inputX = geodeticPoint.latitude;
                    gridPoint.inputY = geodeticPoint.longitude;
                    GridConverter.convert(gridPoint);
                    success = true;
                    result.xCoord = gridPoint.outputX;
                    result.yCoord = gridPoint.outputY;
                } else {
                    success = bool2;
                }
                if (!success) {
                    result.setZero();
                    success = bool2;
                }
            } else {
                success = converted;
            } 
        } else {
            success = bool2;
        } 
        // Every failure path, including a missing model, leaves the result at zero.
        if (!success)
            result.setZero(); 
        return success;
    }

    // Inverse EOV projection: grid coordinates to latitude/longitude.
    @Override
    public boolean transformCoords(Point2D point, LatLon result) {
        boolean success, bool2;
        ProjectionModel model = getModel();
        bool2 = false;
        // Once a model is attached the conversion always returns true; the inputs are not
        // range-checked.
        if (model != null) {
            EccentricityTerms ellipsoid = model.getEllipsoid();
            double d4 = point.xCoord;
            double d3 = point.yCoord;
            int i = GridConverter.zero;
            double d6 = ellipsoid.base;
            // Four fixed reference angles are built by GeoMath.toDecimal from degrees, minutes and
            // seconds: 47°10'N, 47°07'20.0578"N, 47°06'N and 19°02'54.8584"E.
            double d1 = GeoMath.toDecimal(47.0D, 10.0D, 0.0D, 'N');
            double d5 = GeoMath.toDecimal(47.0D, 7.0D, 20.0578D, 'N');
            double d8 = GeoMath.toDecimal(47.0D, 6.0D, 0.0D, 'N');
            double d7 = GeoMath.toDecimal(19.0D, 2.0D, 54.8584D, 'E');
            double d2 = ellipsoid.factor;
            // The y offset from 200000, divided by 6379743.001 × 0.99993, becomes an angle through
            // 2·(atan(e^t) − π/4); y = 200000 gives t = 0 and an angle of 0.
            d3 = (Math.atan(Math.exp((d3 - 200000.0D) / 6.379743001E6D / 0.99993D)) - 0.7853981633974483D) * 2.0D;
            // The x offset from 650000 is scaled the same way, so x = 650000 gives 0.
            d4 = (d4 - 650000.0D) / 6.379743001E6D / 0.99993D;
            double cos = Math.cos(d8);
            d8 = Polar.cosineOffset(d4, Math.cos(d3) * Math.sin(d8), Math.sin(d3) * cos);
            // atan(d / sqrt(1 − d²)) is the arcsine of d; the same idiom produces d4 a few lines
            // below.
            d8 = Math.atan(d8 / Math.sqrt(1.0D - d8 * d8));
            d4 = Math.sin(d4);
            d4 = Math.cos(d3) * d4 / Math.cos(d8);
            d4 = Math.atan(d4 / Math.sqrt(1.0D - d4 * d4));
            // The difference from the 47°07'20.0578" reference is multiplied by 206264.806247, the
            // number of arc-seconds in a radian, so the correction works in arc-seconds.
            d8 = (d8 - d5) * 206264.806247D;
            // Applies a polynomial correction in that difference, with a cubic term of coefficient
            // 6.5E-15; the next line divides back by the same constant.
            d8 = MathUtil.subtractProduct(d8, 2.4436E-8D, d8, d8 * 1.0015564086434678D) + 6.5E-15D * d8 * d8 * d8;
            d8 /= 206264.806247D;
            // Latitude is the corrected difference plus the 47°10'N reference; longitude is the d4
            // angle divided by 1.0007197049 plus the 19°02'54.8584"E reference.
            d1 = d8 + d1;
            d7 = d4 / 1.0007197049D + d7;
            success = true;
            result.latitude = d1;
            result.longitude = d7;
        } else {
            success = bool2;
        } 
        if (!success)
            result.setZero(); 
        return success;
    }

    /**
     * Only a weak reference to the registry is kept; once it is gone the text is returned
     * unchanged.
     */
    @Override
    public String translate(String text) {
        ProjectionRegistry registry = this.labelSource.get();
        return registry == null ? text : registry.lookupString(text);
    }

    @Override
    public boolean reset() {
        boolean bool;

        // Dropping the model makes every transform fail until setSystem is called again.
        this.modelRef = null;
        bool = loadParams();
        return bool;
    }

    @Override
    public ProjectionType getMethod() {
        return ProjectionType.rs_proj_EOVVITEL2009;
    }

    @Override
    protected boolean loadParams() {
        boolean ret = true;
        int id;
        String params[];

        // A resolved or undefined transform returns true without writing to the database.
        if (this.resolved) {
            ret = true;
        } else if (this.isUndefined()) {
            ret = true;
        } else {
            SqliteHelper helper = this.pelveBexHandle.get();
            // The EOV row stores one parameter, "0.0"; setPelveBexCode only checks that a
            // parameter is present.
            params = new String[] {
                String.valueOf(0.0D)
            };
            id = getTransformId();
            
            // An existing id is rewritten in place and counts as success only when saveProjection
            // returns that same id.
            if (id >= 0) {
                if (ProjectionQueries.saveProjection(helper, id, this, params) == id)
                    ret = true; 
                else
                    ret = false;
            } else {
                // An id of -1 asks for a new row. A non-negative returned id is kept through
                // setTransformId; a negative one gives false.
                id = ProjectionQueries.saveProjection(helper, -1, this, params);
                if (id >= 0) {
                    setTransformId(id);
                    ret = true;
                } else {
                    ret = false;
                }
            } 
        } 
        return ret;
    }

    /**
     * Fills index 0 of the output arrays for the line from ll1 to ll2. It returns false, with
     * bearingRatio and gridScaleFactor unwritten, when no model is attached or
     * getScaleAndConvergence fails.
     */
    @Override
    public boolean computeParams(LatLon ll1, LatLon ll2, double[] meridianScale, double[] bearingRatio, double[] gridScaleFactor) {

        boolean success = false;
        ProjectionModel projectionModel = getModel();
        success = false;
        if (projectionModel != null) {
            // One GridPoint is reused, so each point's outputs are copied out before the next
            // conversion overwrites them.
            GridConverter.GridPoint gridPoint = new GridConverter.GridPoint();
            gridPoint.ellipsoid = projectionModel.getEllipsoid();
            gridPoint.inputX = ll1.latitude;
            gridPoint.inputY = ll1.longitude;
            GridConverter.convert(gridPoint);
            double d4 = gridPoint.outputX;
            double d5 = gridPoint.outputY;
            gridPoint.inputX = ll2.latitude;
            gridPoint.inputY = ll2.longitude;
            GridConverter.convert(gridPoint);
            double d6 = gridPoint.outputX;
            double d7 = gridPoint.outputY;

            double meanLatitude = (ll1.latitude + ll2.latitude) * 0.5D;
            double[] parallelScale = new double[1];
            double[] angleToNorth = new double[1];
            boolean hasScale = projectionModel.getScaleAndConvergence(meanLatitude, meridianScale, parallelScale, angleToNorth);
            success = hasScale;
            if (hasScale) {
                double dx = d6 - d4;
                double dy = d7 - d5;
                double d10 = 0.0D;
                // A zero x difference skips atan2: the bearing is 0, or π when y decreases, so dx
                // = 0, dy = −5 gives π. Other bearings pass through GeoMath.compassToMath.
                if (dx == 0.0D) {
                    if (dy < 0.0D)
                        d10 = Math.PI; 
                } else {
                    d10 = Math.atan2(dy, dx);
                    d10 = GeoMath.compassToMath(d10);
                } 
                double cosBearing = Math.cos(d10);
                // Only the bearing's cosine is kept; d10 is then reused for the convergence angle.
                d10 = angleToNorth[0];
                
                bearingRatio[0] = Ratios.scaledRatio(cosBearing, cosBearing, TrigPowerMath.cosPow(meanLatitude, 2.0D, gridPoint.ellipsoid.factor), 1.0D, d10);

                // The grid scale factor uses only the first point: its grid x minus 650000 and
                // grid y minus 200000 go to app.util.GridConverter.convert, along with 0.99993 and
                // meridianScale[0].
                d10 = 0.99993D;
                d7 = meridianScale[0];
                d6 = d5;
                d5 = d4 - 650000.0D;
                d4 = d6 - 200000.0D;
                d4 = app.util.GridConverter.convert(d10, d7, d5, d4);
                gridScaleFactor[0] = d4;
            } 
        } 
        return success;
    }

    /**
     * Null when no model was attached or the referent has been collected.
     */
    public ProjectionModel getModel() {
        return (this.modelRef == null) ? null : this.modelRef.get();
    }

    /**
     * Binds to a stored projection id, and the uid read for it becomes transformCode. An empty uid
     * gives false. An undefined transform then returns true without reading parameters.
     */
    protected boolean setPelveBexCode(int code) {
        boolean result = false;
        this.transformId = code;
        this.transformCode = ProjectionQueries.getProjectionUid(this.pelveBexHandle.get(), this.transformId);

        result = !CoordOriginWriter.isEmpty(this.transformCode);

        if (result) {
            if (!this.isUndefined()) {
                result = false;
                
                String[] params = ProjectionQueries.getProjectionParams(
                    this.pelveBexHandle.get(),
                    this.transformId);
                boolean found;
                if (params != null && params.length >= 1) {
                    found = true;
                } else {
                    found = false;
                }
                result = found;
            } 
        } 
        return result;
    }

    @Override
    public void setListener(ResettableInt paramUpdateListener) {
        // Only resets the given listener; nothing is stored.
        paramUpdateListener.reset();
    }

    @Override
    public boolean setSystem(ProjectionModel projectionModel) {
        // A null model detaches. Any other model is held weakly, so the caller must keep it
        // reachable. Always returns true.
        if (projectionModel == null) {
            this.modelRef = null;
        } else {
            this.modelRef = new WeakReference<>(projectionModel);
        } 
        return true;
    }
}
