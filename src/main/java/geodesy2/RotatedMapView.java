/*
 * Converts geodetic positions to and from a rotated local grid and applies a plane height
 * correction. Forward conversion gets latitude and longitude from the ProjectionModel set by
 * setSystem, projects them according to the view kind, then applies the fitted rotation in solver;
 * transformCoords reverses these steps. The ViewState in state supplies the origin, kind and
 * plane. setOutput and reset replace it, updateState loads it into solver and affine, and
 * loadParams saves the transform to the weakly held database.
 */
package geodesy2;

import app.db.ProjectionQueries;
import app.files.GeoMath;
import app.files.GeodeticPoint;
import app.files.LatLon;
import app.files.Plane;
import app.files.Point2D;
import app.files.Point3D;
import app.files.SqliteHelper;
import app.rotation.CalcMethod;
import app.rotation.TransformFitter;
import app.survey.Ratios;
import app.transform.RigidMap;
import app.util.GridConverter;
import com.bratania.stxrefsys.ProjectionType;
import java.lang.ref.WeakReference;
import survey.network.MatrixHolder;
import unnamed.AntennaCodes;
import util.CoordOriginWriter;

public class RotatedMapView
        extends AbstractTransform
        implements CoordinateConverter {

    /**
     * Held weakly so this view does not keep the registry or the database alive; translate falls
     * back to the input string once the registry is collected.
     */
    private final WeakReference<ProjectionRegistry> ownerRef;
    private final WeakReference<SqliteHelper> datasetRef;
    /**
     * Replaced only by whole objects and handed out only as copies through getOutput, so callers
     * cannot change it in place.
     */
    private ViewState state;
    /**
     * Null until setSystem supplies a model, and cleared again by reset; while it is null, both
     * conversions fail and zero their output.
     */
    private ProjectionModel mapping;
    private final TransformFitter solver;
    /**
     * Starts as a horizontal plane at height 0 and is overwritten by updateState whenever a
     * fitting model is applied.
     */
    private final Plane affine;

    public RotatedMapView(ProjectionContext store) {
        super(store);
        ownerRef = new WeakReference<ProjectionRegistry>(store.getSourceCache());
        datasetRef = new WeakReference<SqliteHelper>(store.getEllipsoidSource());
        state = new ViewState();
        mapping = null;
        solver = new TransformFitter();
        Plane plane = new Plane();
        plane.setHorizontalAt(0.0);
        affine = plane;
    }

    /**
     * The model turns the point into latitude and longitude, the view kind picks the projection,
     * and solver applies the fitted rotation; any failed step returns false with out zeroed.
     */
    @Override
    public boolean transformPoint(Point3D point, Point2D out) {
        boolean ok = false;
        ProjectionModel m = mapping;
        if (m != null) {
            GeodeticPoint geo = new GeodeticPoint();
            boolean converted = m.toOffset(point, geo);
            if (converted) {
                ProjectionModel current = mapping;
                if (current != null) {
                    ViewState view = getOutput();
                    Point2D local = new Point2D();
                    // Kind code 1 uses the ellipsoidal projection about the view origin, 2 uses
                    // spherical Mercator and 3 uses the scale calculator; any other code leaves ok
                    // false.
                    int code = AntennaCodes.codeOf(view.kind);
                    if (code != 1) {
                        if (code != 2) {
                            if (code == 3) {
                                // scaleY and scaleX go in as origin latitude and longitude and
                                // skew as delta, while the geodetic latitude goes in eastOffset
                                // and the longitude in northOffset.
                                ScaleCalculator.ScaleInput si = new ScaleCalculator.ScaleInput();
                                si.projection = current;
                                si.latitude = view.scaleY;
                                si.longitude = view.scaleX;
                                si.delta = view.skew;
                                si.eastOffset = geo.latitude;
                                si.northOffset = geo.longitude;
                                ScaleCalculator.computeScaleFactors(si);
                                local.xCoord = si.scaleEast;
                                local.yCoord = si.scaleNorth;
                                ok = true;
                            }
                        } else {
                            SphericalMercator.ForwardPoint fp = new SphericalMercator.ForwardPoint();
                            fp.latitude = geo.latitude;
                            fp.longitude = geo.longitude;
                            SphericalMercator.project(fp);
                            // A clipped result still fills local, but ok stays false, so the
                            // rotation is skipped and out is zeroed.
                            if (fp.longitudeClipped || fp.latitudeClipped) {
                                local.xCoord = fp.x;
                                local.yCoord = fp.y;
                            } else {
                                local.xCoord = fp.x;
                                local.yCoord = fp.y;
                                ok = true;
                            }
                        }
                    } else {
                        // The view's scaleY and scaleX serve as origin latitude and longitude,
                        // with the northern hemisphere, zero false easting and northing, and unit
                        // scale.
                        ProjectionMath.ForwardPoint fp = new ProjectionMath.ForwardPoint();
                        fp.ellipsoid = current.getEllipsoid();
                        fp.originLatitude = view.scaleY;
                        fp.originLongitude = view.scaleX;
                        fp.southern = false;
                        fp.falseEasting = 0.0;
                        fp.falseNorthing = 0.0;
                        fp.scale = 1.0;
                        fp.latitude = geo.latitude;
                        fp.longitude = geo.longitude;
                        ProjectionMath.forward(fp);
                        local.xCoord = fp.easting;
                        local.yCoord = fp.northing;
                        ok = true;
                    }
                    if (ok) {
                        // Only a successfully projected point reaches the fitted rotation, and the
                        // rotation's result becomes the return value.
                        ok = solver.transformPoint(local, out);
                    }
                }
                if (!ok) {
                    out.setZero();
                }
            }
        }
        if (!ok) {
            out.setZero();
        }
        return ok;
    }

    /**
     * Undoes the fitted rotation first, then unprojects with the method chosen by the view kind;
     * on failure out is zeroed.
     */
    @Override
    public boolean transformCoords(Point2D coords, LatLon out) {
        boolean ok = false;
        ViewState view = getOutput();
        ProjectionModel m = mapping;
        if (m != null) {
            Point2D fitInput = new Point2D();
            Point2D unrotated = new Point2D();
            fitInput.xCoord = coords.xCoord;
            fitInput.yCoord = coords.yCoord;
            ok = solver.inverseTransformPoint(fitInput, unrotated);
            if (ok) {
                int code = AntennaCodes.codeOf(view.kind);
                // Reset so that a successful rotation alone does not report success when the kind
                // code matches no branch.
                ok = false;
                if (code != 1) {
                    if (code != 2) {
                        if (code == 3) {
                            out.latitude = 0.0;
                            out.longitude = 0.0;
                            ok = true;
                        }
                    } else {
                        SphericalMercator.InversePoint ip = new SphericalMercator.InversePoint();
                        ip.x = unrotated.xCoord;
                        ip.y = unrotated.yCoord;
                        SphericalMercator.unproject(ip);
                        // Clipped coordinates are written here but zeroed below, because ok stays
                        // false.
                        if (ip.xClipped || ip.yClipped) {
                            out.latitude = ip.latitude;
                            out.longitude = ip.longitude;
                        } else {
                            out.latitude = ip.latitude;
                            out.longitude = ip.longitude;
                            ok = true;
                        }
                    }
                } else {
                    // Uses the same origin and parameters as the ellipsoidal case in
                    // transformPoint.
                    ProjectionMath.InversePoint ip = new ProjectionMath.InversePoint();
                    ip.ellipsoid = m.getEllipsoid();
                    ip.originLatitude = view.scaleY;
                    ip.originLongitude = view.scaleX;
                    ip.southern = false;
                    ip.falseNorthing = 0.0;
                    ip.falseEasting = 0.0;
                    ip.scale = 1.0;
                    ip.northing = unrotated.yCoord;
                    ip.easting = unrotated.xCoord;
                    ProjectionMath.inverse(ip);
                    out.latitude = ip.latitude;
                    out.longitude = ip.longitude;
                    ok = true;
                }
            }
        }
        if (!ok) {
            out.setZero();
        }
        return ok;
    }

    @Override
    public String translate(String s) {
        ProjectionRegistry registry = ownerRef.get();
        return registry == null ? s : registry.lookupString(s);
    }

    /**
     * Returns a deep copy that callers may modify freely; each call allocates a new ViewState.
     */
    @Override
    public ViewState getOutput() {
        return state.copy();
    }

    /**
     * Drops the mapping and installs defaults: kind 2, zero origin and skew, a fresh rigid map,
     * and a plane with normal (0, 0, 1) at distance 0. It reapplies them to solver and returns the
     * result of the save.
     */
    @Override
    public boolean reset() {
        mapping = null;
        RigidMap rigid = new RigidMap();
        Point2D origin = rigid.origin;
        origin.xCoord = 0.0;
        origin.yCoord = 0.0;
        rigid.cosAngle = 0.0;
        rigid.sinAngle = 1.0;
        rigid.offsetX = 0.0;
        rigid.offsetY = 0.0;
        Point3D origin3 = new Point3D();
        origin3.yCoord = 0.0;
        origin3.xCoord = 0.0;
        origin3.zCoord = 1.0;
        origin3.xCoord = 0.0;
        origin3.yCoord = 0.0;
        origin3.zCoord = 1.0;
        ViewState view = new ViewState();
        view.primary = 2;
        view.kind = 2;
        view.scaleX = 0.0;
        view.scaleY = 0.0;
        view.skew = 0.0;
        MatrixHolder rot = view.rotationData;
        rot.data = rigid.copy();
        Plane.PlaneState ps = view.transform;
        ps.valid = true;
        ps.normal.set3D(origin3);
        ps.distance = 0.0;
        view.level = 0;
        state = view;
        updateState();
        return loadParams();
    }

    /**
     * Copies src into dst, then lowers the height by the plane's z at (x, y) when the plane is
     * valid; with an invalid plane, dst stays an unchanged copy and the result is false.
     */
    @Override
    public boolean forward(Point3D src, Point3D dst) {
        Point3D result = dst;
        result.set(src);
        result.zCoord = src.zCoord;
        ViewState view = getOutput();
        Plane.PlaneState ps = view.transform;
        if (ps.valid) {
            Plane plane = new Plane(ps);
            double correction = plane.solveZ(src.xCoord, src.yCoord);
            result.zCoord -= correction;
            return true;
        }
        return false;
    }

    /**
     * Adds back the same plane height at the unchanged (x, y), so forward followed by inverse
     * restores z under the same view state.
     */
    @Override
    public boolean inverse(Point3D src, Point3D dst) {
        Point3D result = dst;
        result.set(src);
        result.zCoord = src.zCoord;
        ViewState view = getOutput();
        Plane.PlaneState ps = view.transform;
        if (ps.valid) {
            Plane plane = new Plane(ps);
            double correction = plane.solveZ(src.xCoord, src.yCoord);
            result.zCoord += correction;
            return true;
        }
        return false;
    }

    @Override
    public ProjectionType getMethod() {
        return ProjectionType.rs_proj_1SR;
    }

    /**
     * Saves only when the transform is neither resolved nor undefined. A known id (>= 0) must come
     * back unchanged from saveProjection, and an unknown id (-1) is replaced by a non-negative id
     * returned by the save; any other result means failure.
     */
    @Override
    protected boolean loadParams() {
        boolean ok = true;
        if (!resolved && !isUndefined()) {
            String[] messages = new String[]{String.valueOf(0.0)};
            SqliteHelper db = datasetRef.get();
            int id = getTransformId();
            if (id >= 0) {
                if (ProjectionQueries.saveProjection(db, id, this, messages) == id) {
                    return ok;
                }
            } else {
                int found = ProjectionQueries.saveProjection(db, -1, this, messages);
                if (found >= 0) {
                    setTransformId(found);
                    return ok;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Both ends go through the scale calculator, the model gives linear scale at the mid-latitude,
     * and the line's direction sets the angle for ds1. ds, ds1 and ds2 each need at least one
     * element; on false, ds1 and ds2 are left untouched.
     */
    @Override
    public boolean computeParams(LatLon n1, LatLon n2, double[] ds, double[] ds1, double[] ds2) {
        ViewState view = getOutput();
        ProjectionModel m = mapping;
        boolean ok = false;
        if (m != null) {
            ScaleCalculator.ScaleInput si = new ScaleCalculator.ScaleInput();
            si.projection = m;
            si.latitude = view.scaleY;
            si.longitude = view.scaleX;
            si.delta = view.skew;
            si.eastOffset = n1.latitude;
            si.northOffset = n1.longitude;
            ScaleCalculator.computeScaleFactors(si);
            double eastFrom = si.scaleEast;
            double northFrom = si.scaleNorth;
            si.eastOffset = n2.latitude;
            si.northOffset = n2.longitude;
            ScaleCalculator.computeScaleFactors(si);
            double eastTo = si.scaleEast;
            double northTo = si.scaleNorth;
            // Example: latitudes 10 and 20 give a mid-latitude of 15.
            double midLat = (n1.latitude + n2.latitude) * 0.5;
            double[] convergence = new double[1];
            double[] linearScale = new double[1];
            ok = m.getScaleAndConvergence(midLat, ds, convergence, linearScale);
            if (ok) {
                double dEast = eastTo - eastFrom;
                double dNorth = northTo - northFrom;
                double angle = 0.0;
                // With no east difference, the angle is 0 when north increases or stays flat and
                // pi when it decreases, so cos becomes 1 or -1.
                if (dEast == 0.0) {
                    if (dNorth < 0.0) {
                        angle = Math.PI;
                    }
                } else {
                    angle = GeoMath.compassToMath(Math.atan2(dNorth, dEast));
                }
                double cos = Math.cos(angle);
                double scale = linearScale[0];
                double factor = TrigPowerMath.cosPow(midLat, 2.0, si.projection.getEllipsoid().factor);
                double radius = 1.0;
                ds1[0] = Ratios.scaledRatio(cos, cos, factor, radius, scale);
                ds2[0] = GridConverter.convert(1.0, ds[0], eastFrom - 0.0, eastTo - 0.0);
            }
        }
        return ok;
    }


    /**
     * Once transformId is assigned, an empty transform code returns false with state untouched; a
     * defined transform gets a fresh default ViewState reapplied to solver.
     */
    protected boolean setDisplayMode(int transformId) {
        this.transformId = transformId;
        transformCode = ProjectionQueries.getProjectionUid(datasetRef.get(), this.transformId);
        if (CoordOriginWriter.isEmpty(transformCode)) {
            return false;
        }
        if (!isUndefined()) {
            ViewState view = new ViewState();
            SqliteHelper db = datasetRef.get();
            int id = this.transformId;
            ProjectionQueries.getProjectionParams(db, id);
            state = view;
            updateState();
        }
        return true;
    }

    /**
     * Stores a copy, so later edits by the caller have no effect, then applies it and returns
     * whether the save succeeded.
     */
    @Override
    public boolean setOutput(ViewState view) {
        state = view.copy();
        updateState();
        return loadParams();
    }

    /**
     * Primary 1 returns false without touching solver. Otherwise viewCode picks the model: 1
     * monoscale, 2 dual scale, 3 bilinear, 4 by level, and an unmatched code changes nothing. The
     * plane goes to affine only when a model was set.
     */
    protected boolean updateState() {
        CalcMethod dual = CalcMethod.GFXROTTRSL_OPT_CALCMETHOD_DUALSCALE;
        CalcMethod mono = CalcMethod.GFXROTTRSL_OPT_CALCMETHOD_MONOSCALE;
        ViewState view = getOutput();
        int primary = view.primary;
        boolean active = primary != 1;
        if (active) {
            boolean applied = false;
            int code = AntennaCodes.viewCode(primary);
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code == 4) {
                            // Example: level 2 selects monoscale, while level 3 or 5 selects dual
                            // scale.
                            if (view.level < 3) {
                                solver.setModel(mono, view.rotationData, false);
                            } else {
                                solver.setModel(dual, view.rotationData, false);
                            }
                            applied = true;
                        }
                    } else {
                        CalcMethod bilinear = CalcMethod.GFXROTTRSL_OPT_CALCMETHOD_BILINEAR;
                        solver.setModel(bilinear, view.rotationData, false);
                        applied = true;
                    }
                } else {
                    solver.setModel(dual, view.rotationData, false);
                    applied = true;
                }
            } else {
                solver.setModel(mono, view.rotationData, false);
                applied = true;
            }
            if (applied) {
                affine.setState(view.transform);
            }
            active = applied;
        }
        return active;
    }

    /**
     * Calls reset on the listener at once; the listener is not kept.
     */
    @Override
    public void setListener(ResettableInt listener) {
        listener.reset();
    }

    /**
     * Accepts any model, including null, which makes both conversions fail until another model is
     * set.
     */
    @Override
    public boolean setSystem(ProjectionModel system) {
        mapping = system;
        return true;
    }
}
