/*
 * Shifts a point between two projection models with Molodensky-style formulas, working on geodetic
 * latitude, longitude and height between two conversions. transformPair runs from the source model
 * to the target and transformPoints runs back. Each converts the input with one model's toOffset,
 * applies either a translation-only formula (when params.enabled is true) or one that adds
 * rotations and scale, and writes the result through the other model's offsetToGeo. Both models
 * are held only through weak references set by replaceModel (source) and setModel (target), so
 * both must be set and still reachable or the transform fails and zeroes its output. reset
 * installs neutral parameters and persists them through loadParams.
 */
package geodesy2;

import app.db.TransformQueries;
import app.files.GeodeticPoint;
import app.files.Point3D;
import app.files.SqliteHelper;
import app.survey.Adjustment;
import numeric.Interpolation;
import cogo.MathUtil;
import com.bratania.stxrefsys.TransformType;
import java.lang.ref.WeakReference;
import unnamed.GeoMath;

public class MolodenskyTransform
extends AbstractTransform
implements GeodeticSystem {

    /**
     * Weak reference to the settings store of the constructing context; translate falls back to
     * returning its input once the store is gone.
     */
    private WeakReference<TransformProvider> owner;
    /**
     * Transform parameters as both transform methods read them: minPoint holds the three
     * translations, maxPoint the three rotations, tolerance a scale factor where 1.0 means no
     * scale change, and enabled picks the translation-only formula.
     */
    protected ProjectionParams6 params;
    /**
     * Source model, set by replaceModel and returned by getModel; null until set and again after
     * reset.
     */
    protected WeakReference<ProjectionModel> sourceSystem;
    /**
     * Target model, set by setModel and returned by getTarget; null until set and again after
     * reset.
     */
    protected WeakReference<ProjectionModel> targetSystem;

    /**
     * Starts with neither model, so both transform methods return false until replaceModel and
     * setModel have been called.
     */
    public MolodenskyTransform(ProjectionContext projectionContext) {
        super(projectionContext);
        this.owner = new WeakReference<TransformProvider>(projectionContext.getSettingsStore());
        this.params = new ProjectionParams6();
        this.sourceSystem = null;
        this.targetSystem = null;
    }

    // Source system to target system.
    @Override
    public boolean transformPair(Point3D inPoint, Point3D outPoint) {
        // Returns true only when both models exist, the source converts inPoint to geodetic form,
        // the formula runs, and the target converts the shifted point into outPoint; every failing
        // path leaves outPoint zeroed.
        ProjectionModel projectionSystem = this.getModel();
        ProjectionModel projectionSystem2 = this.getTarget();
        boolean bl;
        if (projectionSystem != null && projectionSystem2 != null) {
            GeodeticPoint geodeticPoint = new GeodeticPoint();
            // The source model yields latitude and longitude, which Math.sin and Math.cos below
            // treat as radians, plus a height.
            bl = projectionSystem.toOffset(inPoint, geodeticPoint);
            if (bl) {
                GeodeticPoint outGeo = new GeodeticPoint();
                // True selects the translation-only formula, the mode reset installs; false
                // selects the formula that also applies rotations and a scale.
                if (this.params.enabled) {
                    // Translation-only formula
                    ProjectionModel source = this.getModel();
                    ProjectionModel target = this.getTarget();
                    if (source != null && target != null) {
                        EccentricityTerms sourceTerms = source.getEllipsoid();
                        EccentricityTerms targetTerms = target.getEllipsoid();
                        double sinPhi = Math.sin(geodeticPoint.latitude);
                        double cosPhi = Math.cos(geodeticPoint.latitude);
                        double sinLambda = Math.sin(geodeticPoint.longitude);
                        double cosLambda = Math.cos(geodeticPoint.longitude);
                        double sinPhi2 = sinPhi * sinPhi;
                        // Base values come from the source ellipsoid and the differences run
                        // target minus source, so identical ellipsoids give da and df of zero and
                        // leave only the translation terms.
                        double a = sourceTerms.base;
                        double scale = sourceTerms.scaleA;
                        double factor = sourceTerms.factor;
                        double da = targetTerms.base - a;
                        double df = targetTerms.scaleA - scale;
                        double inverseFlattening = 1.0 / (1.0 - scale);
                        double denom = 1.0 - factor * sinPhi2;
                        // When factor holds the squared eccentricity these are the prime-vertical
                        // and meridian radii of curvature; at the equator denom is 1, so
                        // radiusNormal is a and radiusMeridian is (1 - factor) * a.
                        double radiusNormal = a / Math.sqrt(denom);
                        double radiusMeridian = (1.0 - factor) * a / Math.pow(denom, 1.5);
                        Point3D transParams = this.params.minPoint;
                        double tx = transParams.xCoord;
                        double ty = transParams.yCoord;
                        double tz = transParams.zCoord;
                        // Negated X translation, used in the longitude shift below.
                        double tp = -tx;
                        double latDelta = (radiusNormal / inverseFlattening + radiusMeridian * inverseFlattening) * df * sinPhi * cosPhi
                                + (factor * radiusNormal * sinPhi * cosPhi / a * da
                                        + (tz * cosPhi + MathUtil.subtractProduct(ty, sinPhi, sinLambda, tp * sinPhi * cosLambda)));
                        double height = geodeticPoint.altitude;
                        double heightDelta = df * radiusNormal * sinPhi2 / inverseFlattening
                                + Adjustment.residual(a, radiusNormal, da,
                                        sinPhi * tz + Interpolation.addTripleProduct(ty, cosPhi, sinLambda, cosLambda * (tx * cosPhi)));
                        // Linear shifts become angles by dividing by the meridian and normal radii
                        // plus height. At latitude 0 and longitude 0 the longitude shift reduces
                        // to (ty * 1 + tp * 0) / ((a + height) * 1), that is ty / (a + height)
                        // radians; near the poles cosPhi approaches zero and that shift grows
                        // without bound.
                        outGeo.set(geodeticPoint.latitude + latDelta / (radiusMeridian + height),
                                (ty * cosLambda + tp * sinLambda) / ((radiusNormal + height) * cosPhi) + geodeticPoint.longitude,
                                heightDelta + height);
                        bl = true;
                    } else {
                        // Reached only if a model was collected after the outer null check.
                        bl = false;
                    }
                } else {
                    // Formula with translation, rotation and scale
                    ProjectionModel source = this.getModel();
                    ProjectionModel target = this.getTarget();
                    if (source != null && target != null) {
                        EccentricityTerms sourceTerms = source.getEllipsoid();
                        EccentricityTerms targetTerms = target.getEllipsoid();
                        ProjectionParams6 params6 = this.params;
                        Point3D transParams = params6.minPoint;
                        // All seven parameters are negated in this direction, while
                        // transformPoints uses them with their stored signs, so the two directions
                        // apply opposite shifts.
                        double tx = -transParams.xCoord;
                        double ty = -transParams.yCoord;
                        double tz = -transParams.zCoord;
                        Point3D rotParams = params6.maxPoint;
                        double rx = -rotParams.xCoord;
                        double ry = -rotParams.yCoord;
                        double rz = -rotParams.zCoord;
                        // Minus the scale excess: a stored tolerance of 1.000002 gives -0.000002,
                        // and the default 1.0 gives zero, removing every scale term.
                        double sppm = -(params6.tolerance - 1.0);
                        double latitude = geodeticPoint.latitude;
                        double longitude = geodeticPoint.longitude;
                        double height = geodeticPoint.altitude;
                        double a = sourceTerms.base;
                        double factor = sourceTerms.factor;
                        double da = targetTerms.base - a;
                        double dfactor = targetTerms.factor - factor;
                        double sinPhi = Math.sin(latitude);
                        double cosPhi = Math.cos(latitude);
                        double sinLambda = Math.sin(longitude);
                        double cosLambda = Math.cos(longitude);
                        double[] rParallel = new double[1];
                        double[] rMeridian = new double[1];
                        // Both radii come from the source model through one-element output arrays,
                        // not from the local formulas of the translation-only branch.
                        source.getParallelScale(latitude, rParallel);
                        source.getMeridianScale(latitude, rMeridian);
                        // Radii plus height serve as the divisors that turn linear shifts into
                        // angular ones at the point's elevation.
                        double normalWithHeight = rParallel[0] + height;
                        double meridianWithHeight = rMeridian[0] + height;
                        double c1 = Adjustment.residual(cosPhi, normalWithHeight, tz,
                                sinPhi * sinLambda / normalWithHeight * ty + sinPhi * cosLambda / normalWithHeight * tx);
                        double aSquared = a * a;
                        // a squared over the meridian radius, plus height, scales the rotation
                        // terms; c1, c2 and c3 accumulate the translation, X-rotation and
                        // Y-rotation parts of the latitude shift in turn.
                        double c2 = (aSquared / rMeridian[0] + height) / normalWithHeight * sinLambda * rx + c1;
                        double c3 = (aSquared / rMeridian[0] + height) / normalWithHeight * cosLambda * ry + c2;
                        double latDelta = (da / a + sppm) * (rMeridian[0] * factor / normalWithHeight * cosPhi * sinPhi) + c3;
                        double parallelRadius = rParallel[0];
                        double oneMinusFactor = 1.0 - factor;
                        // Carries the change in factor between the two ellipsoids; it is divided
                        // by twice (1 - factor) when added to the latitude below.
                        double factorDelta = (rMeridian[0] * oneMinusFactor + parallelRadius) / normalWithHeight * cosPhi * sinPhi * dfactor;
                        double twiceOneMinusFactor = oneMinusFactor * 2.0;
                        double auxiliary = GeoMath.auxiliaryTerm(rMeridian[0], oneMinusFactor, height, meridianWithHeight);
                        double lonPart = sinLambda / meridianWithHeight / cosPhi * tx - cosLambda / meridianWithHeight / cosPhi * ty
                                - Math.tan(latitude) * auxiliary * cosLambda * rx;
                        double auxiliary2 = GeoMath.auxiliaryTerm(rMeridian[0], oneMinusFactor, height, meridianWithHeight);
                        // The Z rotation is added to the longitude change unscaled.
                        double lonDelta = Math.tan(latitude) * auxiliary2 * sinLambda * ry + lonPart + rz;
                        double h1 = MathUtil.subtractProduct(cosPhi, sinLambda, ty, -cosPhi * cosLambda * tx) - tz * sinPhi;
                        double h2 = rMeridian[0] * factor * sinPhi * cosPhi * sinLambda * rx + h1;
                        // The scale enters the height change as -(a squared / meridian radius +
                        // height) * sppm.
                        double h3 = factor * rMeridian[0] * sinPhi * cosPhi * cosLambda * ry + h2 - (aSquared / rMeridian[0] + height) * sppm;
                        double h4 = Adjustment.residual(a, rMeridian[0], da, h3);
                        double heightDelta = oneMinusFactor * rMeridian[0] * sinPhi * sinPhi * dfactor / twiceOneMinusFactor + h4;
                        // The latitude change is the ellipsoid-factor part plus the accumulated
                        // translation, rotation and scale part.
                        outGeo.set(geodeticPoint.latitude + (factorDelta / twiceOneMinusFactor + latDelta),
                                geodeticPoint.longitude + lonDelta,
                                geodeticPoint.altitude + heightDelta);
                        bl = true;
                    } else {
                        bl = false;
                    }
                }
                // The target model writes the shifted point into outPoint; a failure there also
                // leads to the zeroing below.
                if (bl) {
                    bl = projectionSystem2.offsetToGeo(outGeo, outPoint);
                }
            }
        } else {
            bl = false;
        }
        if (!bl) {
            // outPoint is zeroed on every failure, so callers must check the return value rather
            // than the point.
            outPoint.setZero();
        }
        return bl;
    }

    @Override
    public String translate(String string) {
        TransformProvider transformProvider = this.owner.get();
        // Returns the input unchanged once the settings store has been collected.
        return transformProvider == null ? string : transformProvider.resolveName(string);
    }

    @Override
    public boolean setModel(ProjectionModel projectionSystem) {
        // Stores the target model that getTarget returns, or clears it on null; always returns
        // true.
        if (projectionSystem == null) {
            this.targetSystem = null;
        } else {
            this.targetSystem = new WeakReference<ProjectionModel>(projectionSystem);
        }
        return true;
    }

    @Override
    public boolean reset() {
        // Drops both models, so transforms fail until they are set again, then installs neutral
        // parameters: translation-only mode, zero translations and rotations, and a scale factor
        // of 1.0.
        this.sourceSystem = null;
        this.targetSystem = null;
        ProjectionParams6 params6 = new ProjectionParams6();
        params6.enabled = true;
        params6.minPoint = new Point3D(0.0, 0.0, 0.0);
        params6.maxPoint = new Point3D(0.0, 0.0, 0.0);
        params6.tolerance = 1.0;
        params6.zone = 0;
        this.params = params6.copy();
        // The new parameters are persisted, and the persistence result becomes reset's result.
        return this.loadParams();
    }

    @Override
    public TransformType getProjection() {
        return TransformType.rs_transf_StandardMolodensky;
    }

    @Override
    public boolean replaceModel(ProjectionModel projectionSystem) {
        // Stores the source model that getModel returns, or clears it on null; always returns
        // true.
        if (projectionSystem == null) {
            this.sourceSystem = null;
        } else {
            this.sourceSystem = new WeakReference<ProjectionModel>(projectionSystem);
        }
        return true;
    }

    @Override
    public ProjectionModel getModel() {
        // Null before replaceModel, after reset, or once the referenced model has been collected.
        WeakReference<ProjectionModel> weakReference = this.sourceSystem;
        if (weakReference == null) {
            return null;
        }
        return weakReference.get();
    }

    @Override
    protected boolean loadParams() {
        // Nothing is written when the transform is already resolved or undefined, and both cases
        // count as success.
        if (this.resolved) {
            return true;
        }
        if (this.isUndefined()) {
            return true;
        }
        SqliteHelper database = this.databaseRef.get();
        ProjectionParams6 params6 = this.getParams();
        // Nine values in fixed order: enabled as 1 or 0, translations X, Y, Z, rotations X, Y, Z,
        // the scale factor, then zone. With reset's defaults the first eight read 1, six times
        // 0.0, then 1.0.
        String[] values = new String[]{String.valueOf(params6.enabled ? 1 : 0), String.valueOf(params6.minPoint.xCoord), String.valueOf(params6.minPoint.yCoord), String.valueOf(params6.minPoint.zCoord), String.valueOf(params6.maxPoint.xCoord), String.valueOf(params6.maxPoint.yCoord), String.valueOf(params6.maxPoint.zCoord), String.valueOf(params6.tolerance), String.valueOf(params6.zone)};
        // The current id is passed in; a negative result means failure, and a different
        // non-negative id is adopted as this transform's id.
        int savedId = TransformQueries.saveTransform(database, this.getTransformId(), this, values);
        if (savedId >= 0) {
            if (savedId != this.getTransformId()) {
                this.setTransformId(savedId);
            }
            return true;
        }
        return false;
    }

    // Target system to source system.
    @Override
    public boolean transformPoints(Point3D inPoint, Point3D outPoint) {
        // Inverse of transformPair: the target model reads inPoint, the source model writes
        // outPoint, and the same zeroing applies on failure.
        ProjectionModel projectionSystem = this.getModel();
        ProjectionModel projectionSystem2 = this.getTarget();
        boolean bl;
        if (projectionSystem != null && projectionSystem2 != null) {
            GeodeticPoint geodeticPoint = new GeodeticPoint();
            bl = projectionSystem2.toOffset(inPoint, geodeticPoint);
            if (bl) {
                GeodeticPoint outGeo = new GeodeticPoint();
                if (this.params.enabled) {
                    // Translation-only formula
                    ProjectionModel source = this.getModel();
                    ProjectionModel target = this.getTarget();
                    if (source != null && target != null) {
                        EccentricityTerms sourceTerms = source.getEllipsoid();
                        EccentricityTerms targetTerms = target.getEllipsoid();
                        double sinPhi = Math.sin(geodeticPoint.latitude);
                        double cosPhi = Math.cos(geodeticPoint.latitude);
                        double sinLambda = Math.sin(geodeticPoint.longitude);
                        double cosLambda = Math.cos(geodeticPoint.longitude);
                        double sinPhi2 = sinPhi * sinPhi;
                        // The target ellipsoid supplies the base values and the differences run
                        // source minus target, mirroring the forward direction.
                        double a = targetTerms.base;
                        double scale = targetTerms.scaleA;
                        double factor = targetTerms.factor;
                        double da = sourceTerms.base - a;
                        double df = sourceTerms.scaleA - scale;
                        double inverseFlattening = 1.0 / (1.0 - scale);
                        double denom = 1.0 - factor * sinPhi2;
                        double radiusNormal = a / Math.sqrt(denom);
                        double radiusMeridian = (1.0 - factor) * a / Math.pow(denom, 1.5);
                        Point3D transParams = this.params.minPoint;
                        double tx = transParams.xCoord;
                        double ty = transParams.yCoord;
                        double tz = transParams.zCoord;
                        double latDelta = (radiusNormal / inverseFlattening + radiusMeridian * inverseFlattening) * df * sinPhi * cosPhi
                                + (factor * radiusNormal * sinPhi * cosPhi / a * da
                                        + (Interpolation.addTripleProduct(ty, sinPhi, sinLambda, tx * sinPhi * cosLambda) - tz * cosPhi));
                        double height = geodeticPoint.altitude;
                        double heightDelta = df * radiusNormal * sinPhi2 / inverseFlattening
                                + Adjustment.residual(a, radiusNormal, da,
                                        -tz * sinPhi + Interpolation.addTripleProduct(-ty, cosPhi, sinLambda, cosLambda * (-tx * cosPhi)));
                        // The longitude shift is the negation of the forward one: at latitude 0
                        // and longitude 0 it is -ty / (a + height), with a taken from the target
                        // ellipsoid.
                        outGeo.set(geodeticPoint.latitude + latDelta / (radiusMeridian + height),
                                geodeticPoint.longitude + (tx * sinLambda - ty * cosLambda) / ((radiusNormal + height) * cosPhi),
                                height + heightDelta);
                        bl = true;
                    } else {
                        bl = false;
                    }
                } else {
                    // Formula with translation, rotation and scale
                    ProjectionModel source = this.getModel();
                    ProjectionModel target = this.getTarget();
                    if (source != null && target != null) {
                        EccentricityTerms sourceTerms = source.getEllipsoid();
                        EccentricityTerms targetTerms = target.getEllipsoid();
                        ProjectionParams6 params6 = this.params;
                        Point3D transParams = params6.minPoint;
                        // Parameters keep their stored signs here; transformPair negates them.
                        double tx = transParams.xCoord;
                        double ty = transParams.yCoord;
                        double tz = transParams.zCoord;
                        Point3D rotParams = params6.maxPoint;
                        double rx = rotParams.xCoord;
                        double ry = rotParams.yCoord;
                        double rz = rotParams.zCoord;
                        // A stored tolerance of 1.000002 gives 0.000002 here, the opposite sign of
                        // the forward direction.
                        double sppm = params6.tolerance - 1.0;
                        double latitude = geodeticPoint.latitude;
                        double longitude = geodeticPoint.longitude;
                        double height = geodeticPoint.altitude;
                        double a = targetTerms.base;
                        double factor = targetTerms.factor;
                        double da = sourceTerms.base - a;
                        double dfactor = sourceTerms.factor - factor;
                        double sinPhi = Math.sin(latitude);
                        double cosPhi = Math.cos(latitude);
                        double sinLambda = Math.sin(longitude);
                        double cosLambda = Math.cos(longitude);
                        double[] rParallel = new double[1];
                        double[] rMeridian = new double[1];
                        // Radii come from the target model, which is the base ellipsoid in this
                        // direction.
                        target.getParallelScale(latitude, rParallel);
                        target.getMeridianScale(latitude, rMeridian);
                        double normalWithHeight = rParallel[0] + height;
                        double meridianWithHeight = rMeridian[0] + height;
                        double c1 = Adjustment.residual(cosPhi, normalWithHeight, tz,
                                sinPhi * sinLambda / normalWithHeight * ty + sinPhi * cosLambda / normalWithHeight * tx);
                        double aSquared = a * a;
                        double c2 = (aSquared / rMeridian[0] + height) / normalWithHeight * sinLambda * rx + c1;
                        double c3 = (aSquared / rMeridian[0] + height) / normalWithHeight * cosLambda * ry + c2;
                        double latDelta = (da / a + sppm) * (rMeridian[0] * factor / normalWithHeight * cosPhi * sinPhi) + c3;
                        double parallelRadius = rParallel[0];
                        double oneMinusFactor = 1.0 - factor;
                        double factorDelta = (rMeridian[0] * oneMinusFactor + parallelRadius) / normalWithHeight * cosPhi * sinPhi * dfactor;
                        double twiceOneMinusFactor = oneMinusFactor * 2.0;
                        double auxiliary = GeoMath.auxiliaryTerm(rMeridian[0], oneMinusFactor, height, meridianWithHeight);
                        double lonPart = sinLambda / meridianWithHeight / cosPhi * tx - cosLambda / meridianWithHeight / cosPhi * ty
                                - Math.tan(latitude) * auxiliary * cosLambda * rx;
                        double auxiliary2 = GeoMath.auxiliaryTerm(rMeridian[0], oneMinusFactor, height, meridianWithHeight);
                        double lonDelta = Math.tan(latitude) * auxiliary2 * sinLambda * ry + lonPart + rz;
                        double h1 = MathUtil.subtractProduct(cosPhi, sinLambda, ty, -cosPhi * cosLambda * tx) - tz * sinPhi;
                        double h2 = rMeridian[0] * factor * sinPhi * cosPhi * sinLambda * rx + h1;
                        double h3 = factor * rMeridian[0] * sinPhi * cosPhi * cosLambda * ry + h2 - (aSquared / rMeridian[0] + height) * sppm;
                        double h4 = Adjustment.residual(a, rMeridian[0], da, h3);
                        double heightDelta = oneMinusFactor * rMeridian[0] * sinPhi * sinPhi * dfactor / twiceOneMinusFactor + h4;
                        outGeo.set(geodeticPoint.latitude + (factorDelta / twiceOneMinusFactor + latDelta),
                                geodeticPoint.longitude + lonDelta,
                                geodeticPoint.altitude + heightDelta);
                        bl = true;
                    } else {
                        bl = false;
                    }
                }
                if (bl) {
                    // The source model writes the result into outPoint.
                    bl = projectionSystem.offsetToGeo(outGeo, outPoint);
                }
            }
        } else {
            bl = false;
        }
        if (!bl) {
            outPoint.setZero();
        }
        return bl;
    }

    /**
     * Null before setModel, after reset, or once the target has been collected.
     */
    public ProjectionModel getTarget() {
        WeakReference<ProjectionModel> weakReference = this.targetSystem;
        if (weakReference == null) {
            return null;
        }
        return weakReference.get();
    }

    public ProjectionParams6 getParams() {
        return this.params.copy();
    }
}
