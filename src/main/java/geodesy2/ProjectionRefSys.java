/*
 * Converts between geocentric points, geodetic coordinates and grid coordinates using the stored
 * ProjectionParams5. transformPoint turns a Point3D into geodetic values through the model's
 * toOffset, then into easting and northing through GeodeticGridHelper.computeGrid. transformCoords
 * goes the other way: it divides the grid offsets by a mean radius and hands them to
 * ProjectionInverse. reset picks the parameters from transformCode and persists them with
 * loadParams, while loadSystemIndex reads a stored code and parameters back by id. Without a
 * reachable model, transformPoint and transformCoords return false with a zeroed result, and
 * computeParams returns false.
 */
package geodesy2;

import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import java.lang.ref.WeakReference;

import app.db.ProjectionQueries;
import app.files.GeoMath;
import app.files.GeodeticPoint;
import app.files.LatLon;
import app.files.Point2D;
import app.files.Point3D;
import app.files.SqliteHelper;
import app.survey.Ratios;
import util.CoordOriginWriter;
import com.bratania.stxrefsys.ProjectionType;

/**
 * Stereographic map projection; getMethod always reports rs_proj_Stereo. Geodetic work is
 * delegated to a ProjectionModel attached through setSystem, and parameters are saved through
 * the SqliteHelper held in contextRef3.
 */
public class ProjectionRefSys extends AbstractTransform implements DatumTransformer  {
    
    /**
     * Current parameters; readers go through getProjParams, which hands out a copy.
     */
    protected ProjectionParams5 projParams;
    /**
     * Registry used by translate; once it is collected, names pass through untranslated.
     */
    private WeakReference<ProjectionRegistry> sourceRef;
    private WeakReference<ProjectionModel> coordSysRef;
    /**
     * Database handle used by loadParams and loadSystemIndex, held weakly, so get() may return
     * null.
     */
    private WeakReference<SqliteHelper> contextRef3;
    
    @Override
    public boolean setSystem(ProjectionModel geodeticTransform) {
        if (geodeticTransform == null)
            coordSysRef = null;
        else
            coordSysRef = new WeakReference<>(geodeticTransform);
        return true;
    }

    @Override
    public void setListener(ResettableInt resettable) {
        resettable.reset();
    }

    public ProjectionRefSys(final ProjectionContext projectionContext) {
        super(projectionContext);
        sourceRef = new WeakReference<>(projectionContext.getSourceCache());
        contextRef3 = new WeakReference<>(projectionContext.getEllipsoidSource());
        projParams = new ProjectionParams5();
        coordSysRef = null;
    }

    @Override
    public boolean transformPoint(Point3D input, Point2D result) {

        ProjectionModel system = getCoordSys();
        boolean result3 = false;

        if (system != null) {
            boolean ok1 = false;
            GeodeticPoint point = new GeodeticPoint();
            // toOffset fills point; a false return skips projection, and the method ends with
            // result zeroed.
            boolean ok = system.toOffset(input, point);
            if (ok) {
                // The model is fetched again because the weak reference may have been cleared
                // since the first lookup.
                system = getCoordSys();
                if (system != null) {
                    ProjectionParams5 params = getProjParams();
                    GeodeticGridHelper.ProjectionParams params2 = new GeodeticGridHelper.ProjectionParams();
                    params2.ellipsoid = system.getEllipsoid();
                    int type = params.type;
                    // Mapping: rotation becomes the origin latitude, shear the central meridian,
                    // and originX/originY the false easting and northing; gridX receives the
                    // point's latitude.
                    params2.latitude = params.rotation;
                    params2.centralMeridian = params.shear;
                    params2.falseEasting = params.originX;
                    params2.falseNorthing = params.originY;
                    params2.scaleFactor = params.scale;
                    params2.gridX = point.latitude;
                    params2.longitude = point.longitude;

                    GeodeticGridHelper.computeGrid(params2);

                    double easting = params2.easting;
                    double northing = params2.northing;
                    result.xCoord = easting;
                    result.yCoord = northing;
                    ok1 = true;
                }

                result3 = ok1;
                if (!ok1) {
                    result.setZero();
                }
            } else {
                result3 = ok;
            }
        }

        // Covers the path where no model was reachable; the other failure paths have already
        // zeroed result.
        if (!result3) {
            result.setZero();
        }

        return result3;
    }

    @Override
    public boolean transformCoords(Point2D input, LatLon result) {

        ProjectionParams5 params = getProjParams();
        ProjectionModel system = getCoordSys();
        boolean result2;
        if(system != null) {
            EccentricityTerms ellipsoid = system.getEllipsoid();
            int type = params.type;
            double rotation = params.rotation;
            double shear = params.shear;
            double originX = params.originX;
            double originY = params.originY;

            double scale = params.scale;
            double e2 = pow(ellipsoid.factor, 0.5);
            double arg1 = sin(rotation);
            double arg2 = pow(arg1, 2.0);
            double arg3 = pow(1.0 - arg2 * ellipsoid.factor, 0.5);
            double arg4 = 1.0 - ellipsoid.factor;
            // r1 and r2 are the meridian and prime-vertical radii at latitude rotation, with
            // factor in the squared-eccentricity position, and arg5 is their geometric mean; with
            // factor 0, r1 = r2 = base and arg5 = base.
            double r1 = ellipsoid.base * arg4 / pow(1.0 - arg2 * ellipsoid.factor, 1.5);
            double r2 = ellipsoid.base / arg3;
            double arg5 = sqrt(r1 * r2);
            double northing = input.yCoord;
            double easting = input.xCoord;
            // Offsets from the false origin are divided by arg5; for example, base 6378137, factor
            // 0, easting 6378.137 and originX 0 give arg6 = 0.001.
            double arg6 = (easting - originX) / arg5;
            double arg7 = (northing - originY) / arg5;
            // Parameters for inverse projection
            ProjectionInverse projection = new ProjectionInverse(rotation, rotation, ellipsoid.factor, scale);
            LatLon coords = projection.forward(arg6, arg7);
            // Add the central meridian back to the longitude
            double lat = coords.latitude;
            double log = coords.longitude;
            log += shear;
            result.latitude = lat;
            result.longitude = log;
            result2 = true;
        }else{
            result2 = false;
        }
        // Only the no-model branch reaches this with result2 false.
        if(!result2) {
            result.setZero();
        }
        return result2;
    }

    @Override
    public boolean reset() {

        // The attached model is dropped on every reset.
        this.coordSysRef = null;
        String systemUid = this.transformCode;

        ProjectionParams5 params = new ProjectionParams5();
        // Only this code gets its own values; every other code gets zero origin and rotation with
        // scale 1.0, and both keep type 2.
        if (systemUid.equalsIgnoreCase("SYSTEM.PROJ.LEBANON-STEREO")) {
            params.type = 2;
            params.originX = 0.0;
            params.originY = 0.0;
            // rotation and shear are composed through GeoMath.toDecimal from the listed parts and
            // hemisphere letter.
            params.rotation = GeoMath.toDecimal(34.0, 12.0, 0.0, 'N');
            params.shear = GeoMath.toDecimal(39.0, 9.0, 0.0, 'E');
            params.scale = 0.9995341;
        }
        else {
            params.type = 2;

            params.originX = 0.0;
            params.originY = 0.0;
            params.rotation = 0.0;
            params.shear = 0.0;
            params.scale = 1.0;
        }
        // Stored before loadParams, which reads them back through getProjParams.
        projParams = params.copy();

        return loadParams();
    }

    @Override
    public boolean computeParams(LatLon coords1, LatLon coords2, double[] p3, double[] p4, double[] p5) {

        ProjectionParams5 params = getProjParams();
        ProjectionModel system = getCoordSys();
        boolean result = false;
        if (system != null) {
            GeodeticGridHelper.ProjectionParams params2 = new GeodeticGridHelper.ProjectionParams();
            params2.ellipsoid = system.getEllipsoid();
            int type = params.type;
            params2.latitude = params.rotation;
            params2.centralMeridian = params.shear;
            params2.falseEasting = params.originX;
            params2.falseNorthing = params.originY;
            params2.scaleFactor = params.scale;

            params2.gridX = coords1.latitude;
            params2.longitude = coords1.longitude;

            // Compute projection coordinates (for first point)
            GeodeticGridHelper.computeGrid(params2);

            Point2D point = new Point2D(params2.easting, params2.northing);

            Point2D point2;
            // Reference comparison: only the very same object skips the second projection, so two
            // distinct objects with equal values are still projected twice.
            if (coords1 != coords2) {
                params2.gridX = coords2.latitude;
                params2.longitude = coords2.longitude;

                // Compute projection coordinates (for second point)
                GeodeticGridHelper.computeGrid(params2);
                point2 = new Point2D(params2.easting, params2.northing);
            } else {
                point2 = point;
            }

            // Average latitude of the two points
            double avgLat = (coords1.latitude + coords2.latitude) * 0.5;

            // Compute projection scale
            double[] scale = new double[1];
            double[] conv = new double[1];
            // getScaleAndConvergence writes p3, scale[0] and conv[0]; when it fails, p4 and p5 are
            // left untouched, and on success each needs at least one element.
            result = system.getScaleAndConvergence(avgLat, p3, scale, conv);

            if (result) {

                // point2 is point only when both inputs were the same object; the bearing is then
                // taken as 0, so cos is 1.
                if(point != point2) {
                    double cos = Math.cos(GeoMath.bearing(point, point2));
                    double d1 = conv[0];
                    // p4 comes from Ratios.scaledRatio using the bearing cosine,
                    // TrigPowerMath.cosPow of the mean latitude and conv[0]; p5 is set to 0.0 on
                    // every successful path.
                    p4[0] = Ratios.scaledRatio(cos, cos, TrigPowerMath.cosPow(avgLat, 2.0, params2.ellipsoid.factor), 1.0, d1);
                    p5[0] = 0.0;
                }else{
                    double cos = Math.cos(0.0);
                    double d1 = conv[0];
                    p4[0] = Ratios.scaledRatio(cos, cos, TrigPowerMath.cosPow(avgLat, 2.0, params2.ellipsoid.factor), 1.0, d1);
                    p5[0] = 0.0;
                }
            }
        }
        return result;
    }

    public ProjectionModel getCoordSys() {
        if(coordSysRef == null) {
            return null;
        }else{
            return coordSysRef.get();
        }
    }

    public ProjectionParams5 getProjParams() {
        return projParams.copy();
    }

    @Override
    public String translate(String s) {
        ProjectionRegistry registry = sourceRef.get();
        return registry == null ? s : registry.lookupString(s);
    }

    @Override
    public ProjectionType getMethod() {
        return ProjectionType.rs_proj_Stereo;
    }

    @Override
    protected boolean loadParams() {
        boolean result2;
        // Both a resolved instance and an undefined one succeed without touching the database.
        boolean resolved = this.resolved;
        if (!resolved) {
            resolved = isUndefined();
            if (resolved) {
                result2 = true;
            }else{
                SqliteHelper contextRef = contextRef3.get();
                ProjectionParams5 params = getProjParams();
                // Six values in fixed order: type, originX, originY, rotation, shear, scale.
                String[] projParams = new String[]{
                        String.valueOf(params.type),
                        String.valueOf(params.originX),
                        String.valueOf(params.originY),
                        String.valueOf(params.rotation),
                        String.valueOf(params.shear),
                        String.valueOf(params.scale),
                };
                int transformId = getTransformId();
                int insert;
                // An existing id is updated, and the save counts as success only when the store
                // returns that same id; otherwise -1 asks for a new entry, whose id is adopted
                // when non-negative.
                if (transformId >= 0) {
                    insert = ProjectionQueries.saveProjection(contextRef, transformId, this, projParams);
                    if (insert == transformId) {
                        result2 = true;
                    }else{
                        result2 = false;
                    }
                }else{
                    insert = ProjectionQueries.saveProjection(contextRef, -1, this, projParams);
                    if (insert >= 0) {
                        setTransformId(insert);
                        result2 = true;
                    }else{
                        result2 = false;
                    }
                }
            }
        } else {
            result2 = true;
        }
        return result2;
    }

    protected boolean loadSystemIndex(int index) {
        // The id is set first and the code is then read for it; a blank code returns false with
        // transformId already changed.
        this.transformId = index;
        this.transformCode = ProjectionQueries.getProjectionUid(contextRef3.get(), this.transformId);
        if (CoordOriginWriter.isBlankUid(this.transformCode)) {
            return false ;
        }
        // For an undefined system the parameters stay as they were, and the method still returns
        // true.
        boolean result = isUndefined();
        if (!result) {
            SqliteHelper contextRef = this.contextRef3.get();
            int transformId = this.transformId;
            ProjectionParams5 projParams = new ProjectionParams5();
            String[] projParamsTxt = ProjectionQueries.getProjectionParams(contextRef, transformId);
            // A null result, or one with fewer than five entries, leaves the new ProjectionParams5
            // at its constructed values, which then replace projParams; parse failures propagate
            // as NumberFormatException.
            if (projParamsTxt != null && projParamsTxt.length >= 5) {
                projParams.type = Integer.parseInt(projParamsTxt[0]);
                projParams.originX = Double.parseDouble(projParamsTxt[1]);
                projParams.originY = Double.parseDouble(projParamsTxt[2]);
                projParams.rotation = Double.parseDouble(projParamsTxt[3]);
                projParams.shear = Double.parseDouble(projParamsTxt[4]);
                projParams.scale = Double.parseDouble(projParamsTxt[5]);
            }
            this.projParams = projParams;
        }
        return true;
    }
}
