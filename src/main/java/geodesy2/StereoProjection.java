/*
 * Grid transform whose five parameters (false easting, false northing, origin latitude, central
 * meridian, scale factor) live in a ProjectionParams4; loadParams saves them and selectDatum reads
 * them back in the same order. transformPoint and computeParams take ellipsoid terms from the
 * model attached with setSystem and pass the parameters to GeodeticGridHelperB.computeLambertGrid
 * for easting and northing. The model, name registry and database are held weakly and fetched at
 * each use, and a missing model or registry yields failure or a fallback.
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
import util.CoordOriginWriter;
import com.bratania.stxrefsys.ProjectionType;
import java.lang.ref.WeakReference;

public class StereoProjection extends AbstractTransform implements DatumTransformer {

    protected ProjectionParams4 params;
    /**
     * Empty until setSystem supplies a model; reset clears it again, after which transformPoint
     * and computeParams return false.
     */
    private WeakReference<ProjectionModel> modelRef;
    private WeakReference<ProjectionRegistry> labelerRef;
    private WeakReference<SqliteHelper> databaseRef2;

    public StereoProjection(ProjectionContext context) {
        super(context);
        this.labelerRef = new WeakReference<>(context.getSourceCache());
        this.databaseRef2 = new WeakReference<>(context.getEllipsoidSource());
        this.params = new ProjectionParams4();
        this.modelRef = null;
    }

    @Override
    public boolean transformPoint(Point3D point, Point2D result) {
        GeodeticPoint geo;
        ProjectionParams4 p;
        ProjectionModel s;
        GeodeticGridHelperB.ProjectionParams pp;

        // Two steps: the model turns the Point3D into a GeodeticPoint through toOffset, then
        // computeLambertGrid projects that latitude and longitude with this transform's
        // parameters.
        ProjectionModel model = this.getModel();
        boolean okay = false;
        if (model != null) {

            geo = new GeodeticPoint();

            boolean converted = model.toOffset(point, geo);

            if (converted) {

                // The model is fetched again because the weak reference may have been cleared
                // since the first check; a null here leaves okay false.
                s = this.getModel();
                if (s != null) {

                    p = this.getParams();
                    pp = new GeodeticGridHelperB.ProjectionParams();

                    pp.ellipsoid = s.getEllipsoid();
                    pp.latitude = p.latitude;
                    pp.centralMeridian = p.centralMeridian;
                    pp.falseEasting = p.falseEasting;
                    pp.falseNorthing = p.falseNorthing;
                    pp.scaleFactor = p.scaleFactor;

                    // computeLambertGrid takes the latitude in its gridX field.
                    pp.gridX = geo.latitude;
                    pp.longitude = geo.longitude;

                    GeodeticGridHelperB.computeLambertGrid(pp);

                    result.xCoord = pp.easting;
                    result.yCoord = pp.northing;
                    okay = true;

                }

                if (!okay)
                    result.setZero();
            }
        }
        // Every failure path calls setZero on result before returning false.
        if (!okay)
            result.setZero();
        return okay;
    }

    @Override
    public boolean transformCoords(Point2D point, LatLon result) {
        ProjectionParams4 p = this.getParams();
        ProjectionModel s = this.getModel();
        boolean okay = false;
        if (s != null) {
            EccentricityTerms ellipsoid = s.getEllipsoid();
            double k = p.latitude;
            double x = point.xCoord;
            double base = ellipsoid.base;
            Math.sqrt(ellipsoid.factor);

            result.latitude = 0.0;
            result.longitude = 0.0;
            okay = true;
        }

        if (!okay)
            result.setZero();
        return okay;

    }

    /**
     * Falls back to the untranslated name when the registry has been collected.
     */
    @Override
    public String translate(String name) {
        ProjectionRegistry registry = this.labelerRef.get();
        return registry == null ? name : registry.lookupString(name);
    }


    /**
     * Clears the attached model, rebuilds the parameters from transformCode, then persists them
     * through loadParams; transformCode must be non-null here or equalsIgnoreCase throws.
     */
    @Override
    public boolean reset() {
        this.modelRef = null;
        String projType = this.transformCode;
        ProjectionParams4 p = new ProjectionParams4();
        // Only this code, compared case-insensitively, gets fixed parameters, given as degrees,
        // minutes and seconds converted by GeoMath.toDecimal; any other code gets zero offsets and
        // origin with scale 1.
        if (projType.equalsIgnoreCase("SYSTEM.PROJ.LEBANON-STEREA")) {

            p.falseEasting = 0.0;
            p.falseNorthing = 0.0;
            p.latitude = GeoMath.toDecimal(34.0, 12.0, 0.0, 'N');
            p.centralMeridian = GeoMath.toDecimal(39.0, 9.0, 0.0, 'E');
            p.scaleFactor = 0.9995341;

        } else {

            p.falseEasting = 0.0;
            p.falseNorthing = 0.0;
            p.latitude = 0.0;
            p.centralMeridian = 0.0;
            p.scaleFactor = 1.0;

        }
        this.params = p.copy();
        return this.loadParams();
    }


    @Override
    public ProjectionType getMethod() {
        return ProjectionType.rs_proj_StereoA;
    }

    /**
     * Resolved or undefined transforms skip saving and report success; otherwise the five
     * parameters are written as strings in the fixed order false easting, false northing,
     * latitude, central meridian, scale factor.
     */
    @Override
    protected boolean loadParams() {
        if (this.resolved)
            return true;
        if (this.isUndefined())
            return true;
        SqliteHelper db = this.databaseRef2.get();
        ProjectionParams4 p = this.getParams();
        String [] params = {
                String.valueOf(p.falseEasting),
                String.valueOf(p.falseNorthing),
                String.valueOf(p.latitude),
                String.valueOf(p.centralMeridian),
                String.valueOf(p.scaleFactor)
        };
        int id = this.getTransformId();
        // An existing row is updated and must come back under the same id; a new row's id is
        // stored through setTransformId, and a negative id means the save failed.
        if (id >= 0) {
            int id2 = ProjectionQueries.saveProjection(db, id, this, params);
            if (id2 != id)
                return false;
        } else {
            id = ProjectionQueries.saveProjection(db, -1, this, params);
            if (id >= 0)
                this.setTransformId(id);
            else
                return false;
        }
        return true;
    }

    /**
     * Projects start and end, writes the meridian scale at their mean latitude into offsets[0] and
     * a convergence into convergences[0]; if getScaleAndConvergence returns false, that false is
     * returned and convergences is left untouched.
     */
    @Override
    public boolean computeParams(LatLon start, LatLon end, double[] offsets, double [] convergences, double [] scales) {

        double b;
        Point2D grid1, grid2;

        ProjectionParams4 p = this.getParams();
        ProjectionModel s = this.getModel();
        boolean okay = false;
        if (s != null) {

            GeodeticGridHelperB.ProjectionParams pp = new GeodeticGridHelperB.ProjectionParams();

            pp.ellipsoid = s.getEllipsoid();
            pp.latitude = p.latitude;
            pp.centralMeridian = p.centralMeridian;
            pp.falseEasting = p.falseEasting;
            pp.falseNorthing = p.falseNorthing;
            pp.scaleFactor = p.scaleFactor;
            pp.gridX = start.latitude;
            pp.longitude = start.longitude;

            GeodeticGridHelperB.computeLambertGrid(pp);

            grid1 = new Point2D(pp.easting, pp.northing);
            // Reference comparison: passing the same LatLon object twice reuses grid1 instead of
            // projecting again.
            if (start != end) {
                pp.gridX = end.latitude;
                pp.longitude = end.longitude;
                GeodeticGridHelperB.computeLambertGrid(pp);
                grid2 = new Point2D(pp.easting, pp.northing);
            }
            else
                grid2 = grid1;

            // For example, start at 0.6 and end at 0.8 give a mean latitude of 0.7 for the scale
            // and convergence lookup.
            double meanLatitude = 0.5 * (start.latitude + end.latitude);
            double[] parallelScale = new double[1];
            double[] angleToNorth = new double[1];
            okay = s.getScaleAndConvergence(meanLatitude, offsets, parallelScale, angleToNorth);
            if (okay) {
                // grid1 and grid2 are the same object only when start and end were; the else
                // branch then takes the bearing as 0, so b is 1.
                if (grid1 != grid2) {
                    b = Math.cos(GeoMath.bearing(grid1, grid2));
                    convergences[0] = Ratios.scaledRatio(b, b,
                            TrigPowerMath.cosPow(meanLatitude, 2.0, pp.ellipsoid.factor), 1.0, angleToNorth[0]);
                    scales[0] = 0.0;

                }
                else {
                    b = Math.cos(0.0);
                    convergences[0] = Ratios.scaledRatio(b, b,
                            TrigPowerMath.cosPow(meanLatitude, 2.0, pp.ellipsoid.factor), 1.0, angleToNorth[0]);
                    scales[0] = 0.0;
                }

            }
        }
        return okay;
    }

    /**
     * Every reader of the parameters goes through this method, which returns params.copy() instead
     * of the field itself.
     */
    public ProjectionParams4 getParams() {
        return this.params.copy();
    }

    /**
     * Returns null both when no model was set and when the weakly held model has been collected.
     */
    public ProjectionModel getModel() {
        WeakReference<ProjectionModel> r = this.modelRef;
        if (r == null)
            return null;
        return r.get();
    }

    /**
     * Loads transformCode for the id and, unless it is the none code or the transform is
     * undefined, replaces params with the five stored values, read in the order loadParams writes
     * them.
     */
    protected boolean selectDatum(int id) {
        this.transformId = id;

        this.transformCode = ProjectionQueries.getProjectionUid(this.databaseRef2.get(), transformId);
        if (CoordOriginWriter.isNone(this.transformCode))
            return false;

        if (!this.isUndefined()) {
            SqliteHelper db = this.databaseRef2.get();
            ProjectionParams4 p = new ProjectionParams4();
            String [] params = ProjectionQueries.getProjectionParams(db,transformId);
            // Fewer than five stored values leave the defaults of a fresh ProjectionParams4 in
            // place; a value that is not a number makes Double.parseDouble throw out of this
            // method.
            if (params != null && params.length >= 5) {
                p.falseEasting = Double.parseDouble(params[0]);
                p.falseNorthing = Double.parseDouble(params[1]);
                p.latitude = Double.parseDouble(params[2]);
                p.centralMeridian = Double.parseDouble(params[3]);
                p.scaleFactor = Double.parseDouble(params[4]);
            }
            this.params = p;
        }
        return true;
    }

    @Override
    public void setListener(ResettableInt listener) {
        // Registering a listener resets it at once; the listener itself is not kept.
        listener.reset();
    }

    /**
     * A null model detaches the current one; the return value is true in both cases.
     */
    @Override
    public boolean setSystem(ProjectionModel model) {
        if (model == null)
            this.modelRef = null;
        else
            this.modelRef = new WeakReference<ProjectionModel>(model);
        return true;
    }
}
