/*
 * Converts between geodetic coordinates and Krovak plane coordinates, using a KrovakParams set and
 * the ellipsoid of a ProjectionModel. setSystem must supply that model before transformPoint,
 * transformCoords or computeParams can succeed, and reset clears it again. The forward direction
 * goes through the model's toOffset and then KrovakProjector.project, while transformCoords
 * inverts the projection in place with an iterated latitude. reset chooses parameters from the
 * transform code and stores them through loadParams(). loadParams(int) reads them back from the
 * database in the same eight-field order.
 */
package geodesy2;

import androidx.appcompat.app.SinTermSum;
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
import geo.krovak.KrovakOrientation;
import geo.krovak.KrovakProjector;
import java.lang.ref.WeakReference;
import numeric.MathUtil;
import util.CoordOriginWriter;

/**
 * Krovak projection between geodetic and projected coordinates.
 */
public class KrovakTransform extends AbstractTransform implements DatumTransformer {
    /**
     * Held weakly; translate returns its argument unchanged once the registry is gone.
     */
    private final WeakReference<ProjectionRegistry> systemRef;
    /**
     * Database handle used by both loadParams overloads.
     */
    private final WeakReference<SqliteHelper> parameterStoreRef;
    /**
     * Replaced as a whole by reset and by loadParams(int); getParams hands out copies, so callers
     * cannot change it through them.
     */
    protected KrovakParams params;
    /**
     * Null until setSystem gives a model, and null again after reset; being weak, the model can
     * also vanish, and then getSource returns null.
     */
    private WeakReference<ProjectionModel> sourceRef;

    public KrovakTransform(final ProjectionContext factory) {
        super(factory);
        this.systemRef = new WeakReference<>(factory.getSourceCache());
        this.parameterStoreRef = new WeakReference<>(factory.getEllipsoidSource());
        this.params = new KrovakParams();
        this.sourceRef = null;
    }

    /**
     * Works in two steps: the source model's toOffset turns the input into latitude and longitude,
     * and KrovakProjector.project then maps those with the current parameters. Any failure,
     * including a missing model, sets the output to zero and returns false.
     */
    @Override
    public boolean transformPoint(Point3D geodetic, Point2D projected) {
        boolean ok = false;
        final ProjectionModel b = getSource();
        if (b != null) {
            final GeodeticPoint bc = new GeodeticPoint();
            ok = b.toOffset(geodetic, bc);
            if (ok) {
                ok = false;
                // The source is read again because the weak reference may have been cleared since
                // the first read.
                final ProjectionModel sys = getSource();
                if (sys != null) {
                    final KrovakParams params = getParams();
                    KrovakProjector.ProjectionParams coord = new KrovakProjector.ProjectionParams();
                    coord.ellipsoid = sys.getEllipsoid();
                    coord.orientation = params.projection;
                    coord.scale = params.scaleFactor;
                    coord.latitude = params.latOrigin;
                    coord.northing = params.latStandardParallel;
                    coord.azimuth = params.azimuth;
                    coord.coneAngle = params.lonOrigin;
                    coord.originEasting = params.falseEasting;
                    coord.originNorthing = params.falseNorthing;
                    coord.latitudeRef = bc.latitude;
                    coord.longitudeRef = bc.longitude;
                    KrovakProjector.project(coord);
                    final double x = coord.easting;
                    final double y = coord.northing;
                    projected.xCoord = x;
                    projected.yCoord = y;
                    ok = true;
                }
                if (!ok) {
                    projected.setZero();
                }
            }
        }
        if (!ok) {
            projected.setZero();
        }
        return ok;
    }

    /**
     * Inverse of the projection, computed here rather than by KrovakProjector; it works on the
     * plane point directly and does not call the model's toOffset.
     */
    @Override
    public boolean transformCoords(Point2D projected, LatLon pos) {
        boolean ok = false;
        final KrovakParams sys = getParams();
        final ProjectionModel b = getSource();
        if (b != null) {
            final EccentricityTerms ellips = b.getEllipsoid();
            final KrovakOrientation projection = sys.projection;
            final double scaleFactor = sys.scaleFactor;
            final double latOrigin = sys.latOrigin;
            final double latStandardParallel = sys.latStandardParallel;
            final double azimuth = sys.azimuth;
            final double lonOrigin = sys.lonOrigin;
            final double falseEasting = sys.falseEasting;
            final double falseNorthing = sys.falseNorthing;
            double x = projected.xCoord;
            double y = projected.yCoord;
            // factor is used as the squared eccentricity, since its square root is taken as e, and
            // base scales the sphere radius r.
            final double lw = ellips.base;
            final double factor = ellips.factor;
            final double eccentricity = Math.sqrt(factor);
            // r, alpha, u0 and k are sphere constants derived from latOrigin. lonOrigin sets the
            // cone: n0 = sin(lonOrigin) and K = scaleFactor * r / tan(lonOrigin).
            final double r = lw * Math.sqrt(1.0 - factor) / (1.0 - factor * Math.pow(Math.sin(latOrigin), 2.0));
            final double alpha = Math.sqrt(1.0 + factor * Math.pow(Math.cos(latOrigin), 4.0) / (1.0 - factor));
            final double u0 = Math.asin(Math.sin(latOrigin) / alpha);
            final double k = Math.pow(SinTermSum.sinTimesPlus(latOrigin, eccentricity, 1.0) / (1.0 - eccentricity * Math.sin(latOrigin)), alpha * eccentricity / 2.0)
                    * Math.tan(u0 / 2.0 + Math.PI / 4.0) / Math.pow(Math.tan(latOrigin / 2.0 + Math.PI / 4.0), alpha);
            final double n0 = Math.sin(lonOrigin);
            final double K = scaleFactor * r / Math.tan(lonOrigin);
            final double longitudeOffset = GeoMath.toDecimal(17.0, 40.0, 0.0);
            // The orientation with ordinal 1, which getMethod reports as rs_proj_CZKROVAK_NO,
            // flips both axes. False northing is subtracted after the flip, and false easting is
            // subtracted below for both orientations.
            if (projection.ordinal() != 1) {
                y = y - falseNorthing;
            } else {
                y = -y - falseNorthing;
                x = -x;
            }
            x = x - falseEasting;
            // r2 is the distance from the cone apex and d2 the polar angle divided by
            // sin(lonOrigin). From them come the latitude nextLatitude and, after rotating by
            // azimuth, b2 and l2.
            final double r2 = MathUtil.radius(x, x, y * y);
            final double d2 = Math.atan2(x, y) / Math.sin(lonOrigin);
            final double nextLatitude = 2.0 * (Math.atan(Math.pow(K / r2, 1.0 / n0) * Math.tan(lonOrigin / 2.0 + Math.PI / 4.0)) - Math.PI / 4.0);
            final double b2 = Math.asin(Math.sin(nextLatitude) * Math.cos(azimuth) - Math.cos(nextLatitude) * Math.sin(azimuth) * Math.cos(d2));
            final double l2 = Math.asin(Math.sin(d2) * Math.cos(nextLatitude) / Math.cos(b2));
            // The estimate starts at the sphere latitude b2.
            double b3 = b2;
            double b1;
            double l1;
            // iterate the latitude until it converges
            while (true) {
                // Each pass keeps b2 fixed and updates only the eccentricity term from the
                // previous estimate b3. The loop has no pass limit; it ends when two estimates
                // differ by less than 1e-10 or the value becomes NaN.
                final double t = Math.pow(Math.tan(b2 / 2.0 + Math.PI / 4.0), 1.0 / alpha)
                        * Math.pow(k, -1.0 / alpha) *
                        Math.pow(SinTermSum.sinTimesPlus(b3, eccentricity, 1.0) / (1.0 - eccentricity * Math.sin(b3)), eccentricity / 2.0);
                b1 = 2.0 * (Math.atan(t) - Math.PI / 4.0);
                if (Double.isNaN(b1) || Math.abs(b1 - b3) < 1e-10) {
                    break;
                }

                b3 = b1;
            }
            // A NaN result still returns true, with latitude and longitude both set to zero.
            if (Double.isNaN(b1)) {
                b1 = l1 = 0.0;
            } else {
                // Longitude is latStandardParallel minus the sphere longitude scaled back by
                // alpha, minus the fixed offset built by GeoMath.toDecimal(17, 40, 0).
                l1 = latStandardParallel - l2 / alpha - longitudeOffset;
            }
            pos.latitude = b1;
            pos.longitude = l1;
            // Whenever a model is set, ok is true here; only a missing model takes the zero
            // branch.
            ok = true;
        }
        if (!ok) {
            pos.setZero();
        }
        return ok;
    }

    @Override
    public String translate(String s) {
        ProjectionRegistry registry = this.systemRef.get();
        return registry == null ? s : registry.lookupString(s);
    }

    @Override
    public boolean reset() {
        boolean ok = true;
        // Because the model is cleared, setSystem must be called again before any conversion.
        sourceRef = null;
        String register = transformCode;
        KrovakParams entry = new KrovakParams();
        // The two known codes differ only in orientation; any other code gets the same
        // south-orientated values as SYSTEM.PROJ.CZECHREP-KROVAK-SO.
        if (register.equals("SYSTEM.PROJ.CZECHREP-KROVAK-SO")) {
            entry.projection = KrovakOrientation.KrovakSouthOrientated;
            entry.scaleFactor = 0.9999;
            entry.latOrigin = GeoMath.toDecimal(49.0, 30.0, 0.0);
            entry.latStandardParallel = GeoMath.toDecimal(42.0, 30.0, 0.0);
            entry.azimuth = GeoMath.toDecimal(30.0, 17.0, 17.3031);
            entry.lonOrigin = GeoMath.toDecimal(78.0, 30.0, 0.0);
            entry.falseEasting = 0.0;
            entry.falseNorthing = 0.0;
        } else if (register.equals("SYSTEM.PROJ.CZECHREP-KROVAK-NO")) {
            entry.projection = KrovakOrientation.KrovakNorthOrientated;
            entry.scaleFactor = 0.9999;
            entry.latOrigin = GeoMath.toDecimal(49.0, 30.0, 0.0);
            entry.latStandardParallel = GeoMath.toDecimal(42.0, 30.0, 0.0);
            entry.azimuth = GeoMath.toDecimal(30.0, 17.0, 17.3031);
            entry.lonOrigin = GeoMath.toDecimal(78.0, 30.0, 0.0);
            entry.falseEasting = 0.0;
            entry.falseNorthing = 0.0;
        } else {
            entry.projection = KrovakOrientation.KrovakSouthOrientated;
            entry.scaleFactor = 0.9999;
            entry.latOrigin = GeoMath.toDecimal(49.0, 30.0, 0.0);
            entry.latStandardParallel = GeoMath.toDecimal(42.0, 30.0, 0.0);
            entry.azimuth = GeoMath.toDecimal(30.0, 17.0, 17.3031);
            entry.lonOrigin = GeoMath.toDecimal(78.0, 30.0, 0.0);
            entry.falseEasting = 0.0;
            entry.falseNorthing = 0.0;
        }
        this.params = entry.copy();
        // ok is still true at this point, so reset returns whatever loadParams() returns.
        if (ok) {
            ok = loadParams();
        }
        return ok;
    }

    @Override
    public ProjectionType getMethod() {
        final KrovakParams params = this.params;
        // Every orientation other than ordinal 1 is reported as south-orientated.
        return params.projection.ordinal() != 1 ? ProjectionType.rs_proj_CZKROVAK_SO
                : ProjectionType.rs_proj_CZKROVAK_NO;
    }

    @Override
    protected boolean loadParams() {
        // Nothing is written when the transform is already resolved or undefined, and both cases
        // count as success.
        if (resolved) {
            return true;
        }

        if (isUndefined()) {
            return true;
        }

        final SqliteHelper dbh = this.parameterStoreRef.get();
        final KrovakParams e = getParams();
        // The order matters: loadParams(int) parses index 0 as the value for
        // KrovakOrientation.fromValue and indices 1 to 7 as doubles in this same sequence.
        final String[] args = {
                String.valueOf(e.projection.getValue()),
                String.valueOf(e.scaleFactor),
                String.valueOf(e.latOrigin),
                String.valueOf(e.latStandardParallel),
                String.valueOf(e.azimuth),
                String.valueOf(e.lonOrigin),
                String.valueOf(e.falseEasting),
                String.valueOf(e.falseNorthing)};

        int id = getTransformId();
        // An existing row must be saved back under the same id, and any other return counts as
        // failure. Without an id, the save creates a row and setTransformId keeps the new id.
        if (id >= 0) {
            int r = ProjectionQueries.saveProjection(dbh, id, this, args);
            if (r != id) {
                return false;
            }
        } else {
            id = ProjectionQueries.saveProjection(dbh, -1, this, args);
            if (id < 0) {
                return false;
            }
            setTransformId(id);
        }

        return true;
    }

    /**
     * Projects start and end with one ProjectionParams object, reading each result before the next
     * call overwrites it. It then asks the source model for scale and convergence at the mean
     * latitude. The azimuth of the projected segment feeds the meridian ratio, and the two
     * eastings feed the parallel scale. Returns false without a model or when the model gives no
     * scale.
     */
    @Override
    public boolean computeParams(LatLon start, LatLon end, double[] ratios, double[] meridian, double[] parallel) {
        boolean ok = false;
        final KrovakParams sys = getParams();

        final ProjectionModel b = getSource();
        if (b != null) {
            final KrovakProjector.ProjectionParams coord0 = new KrovakProjector.ProjectionParams();
            coord0.ellipsoid = b.getEllipsoid();
            coord0.orientation = sys.projection;
            coord0.scale = sys.scaleFactor;
            coord0.latitude = sys.latOrigin;
            coord0.northing = sys.latStandardParallel;
            coord0.azimuth = sys.azimuth;
            coord0.coneAngle = sys.lonOrigin;
            coord0.originEasting = sys.falseEasting;
            coord0.originNorthing = sys.falseNorthing;
            coord0.latitudeRef = start.latitude;
            coord0.longitudeRef = start.longitude;
            KrovakProjector.project(coord0);
            final double x0 = coord0.easting;
            final double y0 = coord0.northing;
            coord0.latitudeRef = end.latitude;
            coord0.longitudeRef = end.longitude;
            KrovakProjector.project(coord0);
            final double x1 = coord0.easting;
            final double y1 = coord0.northing;
            final double latitude = (start.latitude + end.latitude) * 0.5;
            double[] scale = new double[1];
            double[] convergence = new double[1];
            ok = b.getScaleAndConvergence(latitude, ratios, scale, convergence);
            if (ok) {
                double azimuth;
                final double dX = x1 - x0;
                final double dY = y1 - y0;
                // A vertical segment gets π when dY is negative and 0 otherwise, which includes a
                // zero-length segment; other segments use atan2 converted by
                // GeoMath.compassToMath.
                if (dX == 0.0) {
                    if (dY < 0.0) {
                        azimuth = Math.PI;
                    } else {
                        azimuth = 0.0;
                    }
                } else {
                    azimuth = GeoMath.compassToMath(Math.atan2(dY, dX));
                }
                double pable;
                final double pabmod = Math.cos(azimuth);
                pable = pabmod;
                pable = Ratios.scaledRatio(pabmod, pable, TrigPowerMath.cosPow(latitude, 2.0, coord0.ellipsoid.factor), 1.0, convergence[0]);
                meridian[0] = pable;
                // The scale passed here is the literal 0.9999, not sys.scaleFactor.
                parallel[0] = GridConverter.gridScale(0.9999, ratios[0], x0, x1);
            }
        } else {
            ok = false;
        }
        return ok;
    }

    public KrovakParams getParams() {
        // A shallow clone is enough, because every field is a primitive or an enum.
        return this.params.copy();
    }

    public ProjectionModel getSource() {
        return this.sourceRef == null ? null : this.sourceRef.get();
    }

    /**
     * Loads a stored transform by id: the uid goes into transformCode, and an empty uid returns
     * false. For a defined transform, eight or more stored strings rebuild the parameters. A
     * missing or short list falls back to reset() and loadParams(), which write the defaults for
     * that code back to the database, and the method returns true whatever the fallback returns. A
     * malformed stored number throws NumberFormatException.
     */
    protected boolean loadParams(int transformId) {
        this.transformId = transformId;
        final SqliteHelper dbh = this.parameterStoreRef.get();
        transformCode = ProjectionQueries.getProjectionUid(dbh, this.transformId);
        if (CoordOriginWriter.isEmpty(transformCode)) {
            return false;
        }

        if (!isUndefined()) {
            KrovakParams entry = null;
            String[] params = ProjectionQueries.getProjectionParams(dbh, this.transformId);
            if (params != null) {
                if (params.length >= 8) {
                    entry = new KrovakParams();
                    entry.projection = KrovakOrientation.fromValue(Integer.parseInt(params[0]));
                    entry.scaleFactor = Double.parseDouble(params[1]);
                    entry.latOrigin = Double.parseDouble(params[2]);
                    entry.latStandardParallel = Double.parseDouble(params[3]);
                    entry.azimuth = Double.parseDouble(params[4]);
                    entry.lonOrigin = Double.parseDouble(params[5]);
                    entry.falseEasting = Double.parseDouble(params[6]);
                    entry.falseNorthing = Double.parseDouble(params[7]);
                }
            }

            if (entry != null) {
                this.params = entry;
            } else {
                reset();
                loadParams();
            }
        }

        return true;
    }

    @Override
    public void setListener(ResettableInt visitor) {
        KrovakParams system = this.params;
        // Ordinals 0 and 2 give level 3 and ordinals 1 and 3 give level 2; any other ordinal
        // leaves the level unchanged.
        switch (system.projection.ordinal()) {
            case 0:
            case 2:
                visitor.level = 3;
                break;
            case 1:
            case 3:
                visitor.level = 2;
                break;
        }
    }

    /**
     * Always returns true; passing null clears the model.
     */
    @Override
    public boolean setSystem(ProjectionModel b) {
        if (b == null) {
            this.sourceRef = null;
        } else {
            this.sourceRef = new WeakReference<>(b);
        }
        return true;
    }
}
