package geodesy2;

import android.content.ContentValues;

import com.bratania.stxrefsys.ProjectionType;
import com.bratania.stxrefsys.TransformType;
import com.bratania.stxrefsys.UndulationMode;
import survey.network.MatrixHolder;
import app.files.GeodeticPoint;
import app.files.Point2D;
import app.files.Point3D;
import app.files.SqliteHelper;
import util.CoordOriginWriter;

import java.lang.ref.WeakReference;

/**
 * Converts between projected grid coordinates (canSend input, canReceive output) and geodetic
 * offsets. It chains an optional CSC model, a datum transform, a projection and an optional geoid
 * model. Every linked model is looked up by UID, and "SYSTEM.NONE" stands for no model.
 */
public class CoordinateSystem extends AbstractTransform implements ProjectionHost {
    /**
     * The source is held weakly, so every get() below assumes it is still alive while this object
     * is in use.
     */
    private final WeakReference<ResourceSource> contextRef2;
    private DatumTransformer projectCache;
    protected ResettableInt state;
    protected String transformUid;
    protected String ellipsoidUid;
    protected String projectionUid;
    protected String projectedTransformUid;
    protected String geoidModelUid;
    protected UndulationMode interpolationMode;
    protected String cscModelUid;
    private CoordinateTransform cscCache;
    private ProjectionModel ellipsoidCache;
    private GridTransform geoidCache;

    public CoordinateSystem(ResourceSource pSource) {
        // pSource must also be a DatumStore, otherwise this cast throws ClassCastException before
        // any field is set.
        super(((DatumStore) pSource).settings());
        contextRef2 = new WeakReference<>(pSource);
        state = new ResettableInt();
        transformUid = "SYSTEM.NONE";
        ellipsoidUid = "SYSTEM.NONE";
        projectionUid = "SYSTEM.NONE";
        projectedTransformUid = "SYSTEM.NONE";
        geoidModelUid = "SYSTEM.NONE";
        interpolationMode = UndulationMode.INT_UNDU_MODE_BILINEAR;
        cscModelUid = "SYSTEM.NONE";
    }

    public String getProjectionUid() {
        return projectionUid;
    }

    /**
     * Uses the transform's model when there is one, and otherwise falls back to the WGS1984
     * ellipsoid from the store.
     */
    public ProjectionModel getEllipsoid() {
        ProjectionModel ell;

        GeodeticSystem trans = loadTransform();
        if (trans != null)
            ell = trans.getModel();
        else
            ell = null;

        if (ell == null)
            ell = contextRef2.get().settings().getCoordinateSet().findMapping("SYSTEM.ELL.WGS1984");

        return ell;
    }

    public String getTransformUid() {
        return transformUid;
    }

    /**
     * Sets the projection UID and saves the record when it changes. A null argument throws at
     * trim().
     */
    @Override
    public boolean hasFlag(String pFlag) {
        if (!projectionUid.equals(pFlag)) {
            // Drop the cached projection so that getStorage resolves the new UID.
            projectCache = null;
            projectionUid = pFlag.trim();
            return loadParams();
        }

        return true;
    }

    /**
     * Changing a UID clears only its own cache and then saves the record through loadParams.
     */
    @SuppressWarnings("SameParameterValue")
    public boolean setCscModelUid(String pUid) {
        if (!cscModelUid.equals(pUid)) {
            cscCache = null;
            cscModelUid = pUid.trim();
            return loadParams();
        }

        return true;
    }

    @SuppressWarnings("SameParameterValue")
    public boolean setGeoidModelUid(String pUid) {
        if (!geoidModelUid.equals(pUid)) {
            geoidCache = null;
            geoidModelUid = pUid.trim();
            return loadParams();
        }

        return true;
    }

    /**
     * There is no cache for the projected transform because loadProjectedTransform looks it up on
     * every call.
     */
    @SuppressWarnings("SameParameterValue")
    public boolean setProjectedTransformUid(String pUid) {
        if (!projectedTransformUid.equals(pUid)) {
            projectedTransformUid = pUid.trim();
            return loadParams();
        }

        return true;
    }

    /**
     * Lazy geoid lookup. It returns null when the UID is empty or unknown, and a miss is retried
     * on the next call.
     */
    @Override
    public GridTransform getSettings() {
        if (geoidCache == null) {
            if (!CoordOriginWriter.isEmpty(geoidModelUid)) {
                geoidCache = contextRef2.get().settings().getTransformSet().findSystem(geoidModelUid);
            }
        }
        return geoidCache;
    }

    @Override
    public DatumTransformer getStorage() {
        // resolve the projection lazily from its UID
        if (projectCache == null) {
            if (!CoordOriginWriter.isEmpty(projectionUid)) {
                projectCache = contextRef2.get().settings().getSourceCache().getProjection(projectionUid);
                // A projection UID that is set but unknown is a hard failure, unlike the geoid and
                // CSC lookups which return null.
                if (projectCache == null)
                    throw new RuntimeException("Failed to allocated project with UID=" + projectionUid);
                // projectCache is already set here, so this call returns the cached projection
                // without recursing further.
                final DatumTransformer proj = getStorage();
                if (proj != null)
                    proj.setListener(state);
            } else {
                // no projection set, reset the shared state
                state.reset();
            }
        }

        return projectCache;
    }

    /**
     * Sets the ellipsoid UID. isReady also calls this to fall back to WGS1984.
     */
    @Override
    public boolean isLocked(String pUid) {
        if (!ellipsoidUid.equals(pUid)) {
            ellipsoidCache = null;
            ellipsoidUid = pUid.trim();
            return loadParams();
        }

        return true;
    }

    @Override
    public String translate(String pName) {
        ResourceSource source = contextRef2.get();
        return source == null ? pName : source.resolveName(pName);
    }

    /**
     * Sets the transform UID. loadTransform reads it on every call, so there is no cache to clear.
     */
    @Override
    public boolean isAllowed(String pUid) {
        if (!transformUid.equals(pUid)) {
            transformUid = pUid.trim();
            return loadParams();
        }

        return true;
    }

    @Override
    public ResettableInt getConfig() {
        return state;
    }

    /**
     * Saves this record to the Datums table. Every UID setter calls it after a change.
     */
    @Override
    protected boolean loadParams() {
        // check to see if this record is already resolved
        if (resolved)
            return true;

        if (isUndefined())
            return true;

        // prepare to write out this set back to database
        final SqliteHelper database = databaseRef.get();
        final ContentValues values = new ContentValues();
        values.put("UID", getName());
        values.put("NAME", getAlias());
        values.put("TYPE", 0);
        values.put("TransformUID", getTransformUid());
        values.put("EllipsoidUID", getEllipsoidUid());
        values.put("ProjectionUID", getProjectionUid());
        values.put("ProjectedTransformUID", getProjectedTransformUid());
        values.put("GeoidModelUID", getGeoidModelUid());
        values.put("CSCModelUID", getCscModelUid());

        // determine insert or update based on rowId value
        if (getTransformId() < 0) {
            // A negative id means the row has never been saved, so insert it and keep the new id.
            // A negative result from the insert means it failed.
            setTransformId((int) database.insertRow("Datums", "", values));
            if (getTransformId() < 0) {
                return false;
            }
        } else {
            values.put("ID", getTransformId());
            // An update that touches zero rows counts as failure, for example when the row was
            // removed elsewhere.
            if (database.updateRows("Datums", values, "ID = ?", new String[]{String.valueOf(getTransformId())}) == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Binds the ellipsoid to the transform and the projection, and warms the sub-model caches. It
     * always returns true.
     */
    @Override
    public boolean isReady() {
        final ResourceSource context = contextRef2.get();

        // get the default ellipsoid
        final ProjectionModel defEll = context.settings().getCoordinateSet().findMapping("SYSTEM.ELL.WGS1984");

        // get this coordinate system's ellipsoid, it may no longer exist
        ProjectionModel ell = loadEllipsoid();

        // default ellipsoid?
        if (ell == null) {
            // A missing ellipsoid is replaced by WGS1984 and the new UID is saved. After that,
            // loadEllipsoid resolves instead of returning null.
            ell = defEll;
            isLocked("SYSTEM.ELL.WGS1984");
        }

        // setup transformation
        final GeodeticSystem trans = loadTransform();
        // A transform with no model first gets the default. It is then set to this system's
        // ellipsoid.
        if (trans != null) {
            if (trans.getModel() == null)
                trans.replaceModel(defEll);
            trans.setModel(ell);
        }

        // setup the projection with its model
        final DatumTransformer proj = getStorage();
        if (proj != null)
            proj.setSystem(ell);

        // handle all sub-systems
        loadProjectedTransform();
        getSettings();
        loadCsc();

        return true;
    }

    /**
     * Projected to geodetic. It runs the input CSC (kind 4 or 5), then the projection inverse and
     * unprojectPoint, then the 1SR height correction and the geoid. endNEZ is written only on
     * success.
     */
    @Override
    public boolean canSend(PointRecord pContext, Point3D startNEZ, GeodeticPoint endNEZ) {
        // prepare to bork on failures
        boolean result = true;

        // check to make sure we are ready
        isReady();

        // prepare some tmps
        final Point3D res = new Point3D();

        // determine type of csc model we are working with
        isReady();
        // No CSC model counts as kind 1, so only kinds 2 to 5 trigger a CSC step.
        final CoordinateTransform csc = loadCsc();
        int ct;
        if (csc != null)
            ct = csc.getKind();
        else
            ct = 1;         // 1 when no CSC model is set

        // determine type of grid model we are working with
        int gt;
        final GridTransform geo = getSettings();
        if (geo != null)
            gt = geo.getGridKind();
        else
            gt = 1;         // 1 when no geoid model is set

        // copy into our offsets which will get transformed by all available models
        Point3D temp = startNEZ.copy();

        DatumTransformer proj = null;

        // if we have a geodetic CSC then transform before we project
        if (ct == 4) {
            proj = getStorage();

            final MatrixHolder tmp = new MatrixHolder(3, null);
            if (proj != null)
                tmp.data = proj.getMethod();
            final Point3D ell = new Point3D();
            result = csc.convertEllipsoidal(startNEZ, ell, tmp);
            // Only the horizontal part of a kind 4 conversion is kept. The input height passes
            // through unchanged.
            if (result) {
                temp.xCoord = ell.xCoord;
                temp.yCoord = ell.yCoord;
            }
        }

        // or if we have an ellipsoidal CSC then transform the point
        else if (ct == 5) {
            proj = getStorage();

            final MatrixHolder tmp = new MatrixHolder(3, null);
            if (proj != null)
                tmp.data = proj.getMethod();
            result = csc.convertEllipsoidal(startNEZ, temp, tmp);
        }

        if (result) {
            final PointPredicate pre = loadProjectedTransform();
            if (pre != null)
                result = pre.contains(temp, temp);
        }

        // finish by projecting the point onto this model
        if (result) {
            proj = getStorage();
            if (proj == null)
                result = false;
            else {
                final GeodeticPoint geo_res = new GeodeticPoint();
                if (proj.transformCoords(temp, geo_res)) {
                    // copy elevation over before unprojecting
                    geo_res.altitude = temp.zCoord;
                    result = unprojectPoint(pContext, geo_res, res);
                } else {
                    // copy elevation over before unprojecting; a failed projection fails the whole call
                    geo_res.altitude = temp.zCoord;
                    unprojectPoint(pContext, geo_res, res);
                    result = false;
                }
            }
        }

        // if we require it then run height through the geoid model
        if (result) {
            if (result && proj != null) {
                // 1SR projections also carry a converter. Its inverse gives a height change, and
                // that change is added to the geodetic result.
                if (proj.getMethod() == ProjectionType.rs_proj_1SR) {
                    final CoordinateConverter conv = (CoordinateConverter) proj;

                    final Point3D orign = new Point3D();
                    result = conv.inverse(temp, orign);
                    if (result) {
                        // adjust the height of the result by the difference from the converter
                        final ProjectionModel ell = getEllipsoid();
                        final GeodeticPoint off = new GeodeticPoint();
                        ell.toOffset(res, off);
                        off.altitude += (orign.zCoord - temp.zCoord);
                        ell.offsetToGeo(off, res);
                    }
                }
            }

            if (gt == 2) {
                // convert the geodetic result into an offset
                final ProjectionModel ell = getEllipsoid();
                final GeodeticPoint temp_off = new GeodeticPoint();
                ell.toOffset(res, temp_off);
                // The height is cleared before the grid lookup, so the height returned comes from
                // the geoid model. The projected height is then added to it.
                temp_off.altitude = 0.0;

                // escape into geoid grid
                final GeodeticPoint cur = new GeodeticPoint();
                result = geo.fromGeographic(interpolationMode, temp_off, cur);
                if (result) {
                    // adjust our projected height by the geoidal undulation
                    cur.altitude += temp.zCoord;
                    ell.offsetToGeo(cur, res);
                }
            }
        }

        // if we failed then make sure we clear the result
        if (!result)
            res.setZero();

        // finally cast into an ellipsoidal offset
        return result ? getEllipsoid().toOffset(res, endNEZ) : result;
    }

    /**
     * Geodetic offset to target datum. The order is the CSC (kind 3 planar, then kind 2
     * ellipsoidal) and then the datum transform. isReady runs first so that loadEllipsoid is not
     * null when WGS1984 exists.
     */
    public boolean unprojectPoint(PointRecord pContext, GeodeticPoint start, Point3D end) {
        // check to make sure we are ready
        isReady();

        // bork on failures
        boolean result = true;

        // prepare some tmps
        final ProjectionModel ell = loadEllipsoid();
        final Point3D res = new Point3D();

        // unproject the point using our ellipsoid
        result = ell.offsetToGeo(start, res);
        // All later steps work on a copy, so res keeps the untransformed point.
        if (result) {
            // check to make sure we are ready
            isReady();

            // determine type of csc model we are working with
            int ct;
            final CoordinateTransform csc = loadCsc();
            if (csc != null)
                ct = csc.getKind();
            else
                ct = 1;         // 1 when no CSC model is set

            // copy into our offsets which will get transformed by all available models
            Point3D curr = res.copy();

            // if we have a planar CSC then transform after we unproject
            if (ct == 3) {
                // convert the geodetic result into an offset
                final ProjectionModel geo = loadEllipsoid();
                final GeodeticPoint temp = new GeodeticPoint();
                result = geo.toOffset(curr, temp);

                if (result) {
                    final DatumTransformer proj = getStorage();

                    final MatrixHolder tmp = new MatrixHolder(3, null);
                    if (proj != null)
                        tmp.data = proj.getMethod();
                    result = csc.convertPlanar(temp, temp, tmp);
                    if (result)
                        result = getEllipsoid().offsetToGeo(temp, curr);
                }
            }

            // or if we have an ellipsoidal CSC then transform the point
            if (result && ct == 2) {
                final DatumTransformer proj = getStorage();

                final MatrixHolder tmp = new MatrixHolder(3, null);
                if (proj != null)
                    tmp.data = proj.getMethod();
                result = csc.convertEllipsoidal(curr, curr, tmp);
            }

            // transform the point to our target ellipsoid and datum
            if (result) {
                final GeodeticSystem trans = loadTransform();
                if (trans != null)
                    result = trans.transformPoints(curr, curr);
            }

            // if it all worked out then read into our update points
            if (result) {
                end.copyFrom(curr);
                end.zCoord = curr.zCoord;
            } else {
                final Point3D temp = res.copy();
                end.copyFrom(temp);
                end.zCoord = temp.zCoord;
            }
        }

        // if we failed then make sure we clear the end point
        if (!result)
            end.setZero();

        return result;
    }

    public String getCscModelUid() {
        return cscModelUid;
    }

    /**
     * Lazy CSC lookup. It returns null when the UID is empty or unknown, and a miss is retried on
     * the next call.
     */
    public CoordinateTransform loadCsc() {
        if (cscCache == null) {
            if (!CoordOriginWriter.isEmpty(cscModelUid)) {
                cscCache = contextRef2.get().settings().getDatumSet().lookupSource(cscModelUid);
            }
        }
        return cscCache;
    }

    /**
     * Lazy ellipsoid lookup. It returns null when the UID is empty or unknown.
     */
    public ProjectionModel loadEllipsoid() {
        if (ellipsoidCache == null) {
            if (!CoordOriginWriter.isEmpty(ellipsoidUid)) {
                ellipsoidCache = contextRef2.get().settings().getCoordinateSet().findMapping(ellipsoidUid);
            }
        }
        return ellipsoidCache;
    }

    /**
     * Always returns null, so callers skip the projected-transform step.
     */
    public PointPredicate loadProjectedTransform() {
        if (!CoordOriginWriter.isEmpty(projectedTransformUid)) {
            // the store is consulted, but no projected transform is resolved from it
            contextRef2.get().settings().getGridTable();
        }
        return null;
    }

    /**
     * Geodetic offset to projected coordinates. The order is datum transform, pre-projection CSC,
     * projection, height, 1SR converter, geoid, then post-projection CSC. The *_hold values track
     * the last good output and are written back on failure.
     */
    @Override
    public boolean canReceive(PointRecord pContext, GeodeticPoint start, Point3D end) {
        // check to make sure we are ready
        isReady();

        // bork on failures
        boolean result = true;

        // prepare some tmps
        final ProjectionModel ell = getEllipsoid();
        final Point3D res = new Point3D();

        // unproject the point using our ellipsoid
        result = ell.offsetToGeo(start, res);
        if (result) {
            // check to make sure we are ready
            isReady();

            // determine type of csc model we are working with
            int ct;
            final CoordinateTransform csc = loadCsc();
            if (csc != null)
                ct = csc.getKind();
            else
                ct = 1;         // 1 when no CSC model is set

            // determine type of grid model we are working with
            int gt;
            final GridTransform geo = getSettings();
            if (geo != null)
                gt = geo.getGridKind();
            else
                gt = 1;         // 1 when no geoid model is set

            // define the final point
            final Point3D back = new Point3D();

            // check to make sure we are ready
            isReady();

            // determine type of csc model we are working with
            int tt;
            // This reads the same CSC model as ct, so tt and ct always hold the same kind. tt
            // selects the pre-projection steps (3 and 2) and ct the post-projection steps (4 and
            // 5).
            final CoordinateTransform ssc = loadCsc();
            if (ssc != null)
                tt = ssc.getKind();
            else
                tt = 1;         // 1 when no CSC model is set
            // copy into our offsets which will get transformed by all available models
            final Point3D temp = res.copy();

            // run the datum transformation
            final GeodeticSystem trans = loadTransform();
            if (trans != null) {
                result = trans.transformPair(temp, temp);
            }

            // if we have a planar CSC then transform before we project
            if (result && tt == 3) {
                final GeodeticPoint curr = new GeodeticPoint();
                // Without a datum transform the point is still on getEllipsoid(). Otherwise it is
                // already on this system's own ellipsoid.
                if (trans == null) {
                    result = getEllipsoid().toOffset(temp, curr);
                } else {
                    result = loadEllipsoid().toOffset(temp, curr);
                }
                if (result) {
                    final DatumTransformer proj = getStorage();
                    final ProjectionModel ssm = loadEllipsoid();

                    // forward transformation to projected
                    final TransformParams tmp = new TransformParams();
                    if (proj != null)
                        tmp.system = proj.getMethod();
                    tmp.source.model = ssm;
                    final GeodeticPoint off = new GeodeticPoint();
                    result = ssc.convertProjected(curr, off, tmp);
                    if (result)
                        result = ssm.offsetToGeo(off, temp);
                }
            }

            // or if we have an ellipsoidal CSC then transform the point
            if (result && tt == 2) {
                final DatumTransformer proj = getStorage();

                final TransformParams tmp = new TransformParams();
                if (proj != null)
                    tmp.system = proj.getMethod();
                result = ssc.convertGeodetic(temp, temp, tmp);
            }

            // project our resultant point
            if (result) {
                back.copyFrom(temp);
                back.zCoord = temp.zCoord;
            } else {
                back.copyFrom(res);
                back.zCoord = res.zCoord;
            }
            final Point2D off = new Point2D();
            double z_hold = 0.0;
            double x_hold = 0.0;
            double y_hold = 0.0;

            // finish by projecting the point onto this model
            if (result) {
                final DatumTransformer proj = getStorage();
                if (proj == null)
                    result = false;
                else {
                    // When the projection fails, x and y keep whatever end already held. The
                    // height is still filled below and the run continues as a success.
                    result = proj.transformPoint(back, off);
                    if (result) {
                        x_hold = off.xCoord;
                        end.xCoord = x_hold;
                        y_hold = off.yCoord;
                        end.yCoord = y_hold;
                    }

                    if (result) {
                        final ProjectionModel ell1 = loadEllipsoid();
                        final GeodeticPoint geo_res = new GeodeticPoint();
                        result = ell1.toOffset(back, geo_res);
                        if (result) {
                            z_hold = geo_res.altitude;
                            end.zCoord = z_hold;
                        }
                    } else {
                        final ProjectionModel ell2 = loadEllipsoid();
                        final GeodeticPoint geo_res = new GeodeticPoint();
                        if (ell2.toOffset(back, geo_res))
                            end.zCoord = geo_res.altitude;
                        else
                            end.zCoord = 0.0;
                        // This branch is taken only when the projection failed. It resets result
                        // so that the later steps still run.
                        z_hold = end.zCoord;
                        result = true;
                    }

                    // run the converter for this projection method as well
                    if (result && proj.getMethod() == ProjectionType.rs_proj_1SR) {
                        final CoordinateConverter conv = (CoordinateConverter) proj;
                        result = conv.forward(end, end);
                        if (result)
                            z_hold = end.zCoord;
                    }

                    if (result) {
                        final PointPredicate pre = loadProjectedTransform();
                        if (pre != null) {
                            result = pre.intersects(end, end);
                            if (result) {
                                x_hold = end.xCoord;
                                y_hold = end.yCoord;
                                z_hold = end.zCoord;
                            }
                        }
                    }
                }
            }

            if (result && gt != 1) {
                if (gt == 2) {
                    // convert the geodetic result into an offset
                    final ProjectionModel ell_off = getEllipsoid();
                    final GeodeticPoint temp_off = new GeodeticPoint();
                    // The geoid lookup uses res, which is the point before the datum transform and
                    // the CSC steps.
                    ell_off.toOffset(res, temp_off);

                    // escape into geoid grid
                    final GeodeticPoint cur = new GeodeticPoint();
                    result = geo.toGeographic(interpolationMode, temp_off, cur);
                    if (result) {
                        // adjust our projected height by the geoidal undulation
                        z_hold = cur.altitude;
                        end.zCoord = z_hold;
                    }
                } else if (gt == 3) {
                    // Kind 3 grids convert the projected point in place, x and y included.
                    result = geo.convertPoint(interpolationMode, end, end);
                    if (result)
                        z_hold = end.zCoord;
                }
            }

            // apply the CSC model after projecting
            if (result && ct != 1) {
                if (ct == 4) {
                    final TransformParams tmp = new TransformParams();
                    // result is true here only if a projection was found above, so getStorage() is
                    // not null.
                    tmp.system = getStorage().getMethod();
                    tmp.target.model = getEllipsoid();
                    tmp.target.coordinate = res;
                    tmp.target.resultModel = loadEllipsoid();
                    final Point3D cscRes = new Point3D();
                    result = csc.convertGeodetic(end, cscRes, tmp);
                    if (result) {
                        x_hold = cscRes.xCoord;
                        end.xCoord = x_hold;
                        y_hold = cscRes.yCoord;
                        end.yCoord = y_hold;
                    }
                }
                else if (ct == 5) {
                    final TransformParams tmp = new TransformParams();
                    tmp.system = getStorage().getMethod();
                    final Point3D cscRes = new Point3D();
                    result = csc.convertGeodetic(end, cscRes, tmp);
                    if (result) {
                        end.copyFrom(cscRes);
                        z_hold = cscRes.zCoord;
                        end.zCoord = z_hold;
                        x_hold = end.xCoord;
                        y_hold = end.yCoord;
                    }
                }
            }

            // if we failed then restore the last good values
            if (!result) {
                // On failure, end goes back to the last values that were stored in the *_hold
                // fields. These are zero for any step that never finished.
                end.xCoord = x_hold;
                end.yCoord = y_hold;
                end.zCoord = z_hold;
            }
        }

        return result;
    }

    /**
     * An explicit transform UID wins. With none set, WGS1984 and GRS1980 (compared
     * case-insensitively) get a shared Helmert transform under "TEMPORARY.TRN.IDENTITY". Any other
     * ellipsoid gets null.
     */
    public GeodeticSystem loadTransform() {
        if (!CoordOriginWriter.isEmpty(transformUid)) {
            return contextRef2.get().settings().getSettingsStore().getTransform(transformUid);
        } else if (ellipsoidUid.compareToIgnoreCase("SYSTEM.ELL.WGS1984") == 0 ||
                ellipsoidUid.compareToIgnoreCase("SYSTEM.ELL.GRS1980") == 0) {
            final TransformProvider provider = contextRef2.get().settings().getSettingsStore();
            // The transform is created once and then found by its UID on later calls.
            GeodeticSystem ret = provider.getTransform("TEMPORARY.TRN.IDENTITY");
            if (ret == null)
                ret = provider.createTransform(TransformType.rs_transf_Helmert, "TEMPORARY.TRN.IDENTITY");
            return ret;
        }
        return null;
    }

    public String getEllipsoidUid() {
        return ellipsoidUid;
    }

    public String getGeoidModelUid() {
        return geoidModelUid;
    }

    public String getProjectedTransformUid() {
        return projectedTransformUid;
    }
}
