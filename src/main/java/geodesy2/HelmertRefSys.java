/*
 * Holds one coordinate transformation with three translations, three rotations and one scale.
 * reset picks those constants by matching transformCode, stores them in transformParams and
 * persists them through loadParams. transformPair and transformPoints apply the parameters to a
 * Point3D. transformPair rotates, scales and then adds the translation; transformPoints subtracts
 * the translation and divides out the scale before rotating. The steps value sets the direction: 2
 * keeps the stored signs and scale, while any other value negates translation and rotation and
 * inverts the scale. The model and the name provider are held only through weak references, so
 * getModel may return null and translate may return its input unchanged.
 */
package geodesy2;

import static java.lang.Math.cos;
import static java.lang.Math.sin;

import java.lang.ref.WeakReference;

import app.db.TransformQueries;
import app.files.GeoMath;
import app.files.Point3D;
import app.files.SqliteHelper;
import ShapeLock.CoordinateMath;
import com.bratania.stxrefsys.TransformType;
import geo.grid.GridConverter;
import geo.grid.GridConverterAlt;
import unnamed.AntennaCodes;

public class HelmertRefSys extends AbstractTransform implements GeodeticSystem {

    /**
     * Current parameter set; reset replaces it, and readers go through getTransformParams, which
     * hands out RenderParams.copy() rather than this field.
     */
    protected RenderParams transformParams;
    /**
     * Name provider from the settings store; translate falls back to the input string once this
     * reference is cleared.
     */
    private final WeakReference<TransformProvider> sourceRef;
    /**
     * Null until a model is attached, and reset clears it again, so getModel returns null after
     * each reset until setModel or replaceModel runs.
     */
    protected WeakReference<ProjectionModel> coordSysRef;



    /**
     * Starts with a freshly constructed RenderParams and no model; the parameters stay as
     * constructed until reset runs.
     */
    public HelmertRefSys(final ProjectionContext projectionContext) {

        super(projectionContext);
        sourceRef = new WeakReference<>(projectionContext.getSettingsStore());
        transformParams = new RenderParams();
        coordSysRef = null;
    }

    @Override
    public boolean reset() {
        // These defaults select the forward direction in transformPoints and transformPair (steps
        // == 2); only the two LEBANON codes change them to 3.
        int steps = 2;
        int kind = 2;
        // Every branch of the chain assigns offset. A new case must do the same,
        // or the use below fails Java's definite-assignment check.
        double offset;
        this.coordSysRef = null;
        Point3D vector = new Point3D();
        Point3D shift = new Point3D();
        // transformCode must be non-null here because equalsIgnoreCase is called on it; matching
        // ignores letter case.
        String systemUid = this.transformCode;
        // Translations go into vector (metres per the inline notes), rotations into shift through
        // GeoMath.secondsToRadians, and offset is the bare scale factor, where 1.0 means no scale
        // change.
        if (systemUid.equalsIgnoreCase("SYSTEM.TRN.ITALY-GBAVG7PZONEW")) {
            vector.xCoord = 157.23; vector.yCoord = 25.53; vector.zCoord = 35.28;
            shift.xCoord = GeoMath.secondsToRadians(-0.358);
            shift.yCoord = GeoMath.secondsToRadians(-2.587);
            shift.zCoord = GeoMath.secondsToRadians(-1.97);
            offset = 1.0;
        } else if (systemUid.equalsIgnoreCase("SYSTEM.TRN.ITALY-GBAVG7PZONEE")) {
            vector.xCoord = 58.55; vector.yCoord = 26.39; vector.zCoord = -72.12;
            shift.xCoord = GeoMath.secondsToRadians(-0.093);
            shift.yCoord = GeoMath.secondsToRadians(-2.256);
            shift.zCoord = GeoMath.secondsToRadians(-0.715);
            offset = 1.0;
        } else if (systemUid.equalsIgnoreCase("SYSTEM.TRN.HUNGARY-EOVVITEL2009")) {
            vector.xCoord = -52.7289;//m
            vector.yCoord = 71.1477;//m
            vector.zCoord = 13.8316;//m
            // These two cases copy their rotations from GridConverter and GridConverterAlt
            // constants instead of converting literals.
            shift.xCoord = GridConverter.constantA;
            shift.yCoord = GridConverter.constantB;
            shift.zCoord = GridConverter.constantC;
            offset = 1.0;
        } else if (systemUid.equalsIgnoreCase("SYSTEM.TRN.HUNGARY-EOVVITEL2014")) {
            vector.xCoord = -52.7289;//m
            vector.yCoord = 71.1477;//m
            vector.zCoord = 13.8316;//m
            shift.xCoord = GridConverterAlt.constantA;
            shift.yCoord = GridConverterAlt.constantB;
            shift.zCoord = GridConverterAlt.constantC;
            offset = 0.999999010422;
        } else if (systemUid.equalsIgnoreCase("SYSTEM.TRN.CROATIA-MGIBALCANZONE5")) {
            vector.xCoord = 550.499;//m
            vector.yCoord = 164.116;//m
            vector.zCoord = 475.142;//m
            shift.xCoord = GeoMath.secondsToRadians(5.80967);
            shift.yCoord = GeoMath.secondsToRadians(2.07902);
            shift.zCoord = GeoMath.secondsToRadians(-11.62386);
            offset = 1.000005541764;
        } else if (systemUid.equalsIgnoreCase("SYSTEM.TRN.CROATIA-MGIBALCANZONE6")) {
            vector.xCoord = 550.499;//m
            vector.yCoord = 164.116;//m
            vector.zCoord = 475.142;//m
            shift.xCoord = GeoMath.secondsToRadians(5.80967);
            shift.yCoord = GeoMath.secondsToRadians(2.07902);
            shift.zCoord = GeoMath.secondsToRadians(-11.62386);
            offset = 1.000005541764;
        } else if (systemUid.equalsIgnoreCase("SYSTEM.TRN.CROATIA-MGIBALCANZONE7")) {
            vector.xCoord = 574.027;//m
            vector.yCoord = 170.175;//m
            vector.zCoord = 401.545;//m
            shift.xCoord = GeoMath.secondsToRadians(4.88786);
            shift.yCoord = GeoMath.secondsToRadians(-0.66524);
            shift.zCoord = GeoMath.secondsToRadians(-13.24673);
            offset = 1.00000688933;
        } else if (systemUid.equalsIgnoreCase("SYSTEM.TRN.GREECE-GGRS1987")) {
            vector.xCoord = 203.437;//m
            vector.yCoord = -73.461;//m
            vector.zCoord = -243.594;//m
            shift.xCoord = GeoMath.secondsToRadians(-0.17);
            shift.yCoord = GeoMath.secondsToRadians(-0.06);
            shift.zCoord = GeoMath.secondsToRadians(-0.151);
            offset = 0.999999706;
        } else if (systemUid.equalsIgnoreCase("SYSTEM.TRN.GREECE-GGRS1987-KSTLLRZ")) {
            vector.xCoord = -5.02;//m
            vector.yCoord = -19.885;//m
            vector.zCoord = -12.244;//m
            shift.xCoord = GeoMath.secondsToRadians(0.00);
            shift.yCoord = GeoMath.secondsToRadians(0.00);
            shift.zCoord = GeoMath.secondsToRadians(0.00);
            offset = 1.0;
        } else if (systemUid.equalsIgnoreCase("SYSTEM.TRN.CZECHREP-ETRF2000-SJTSK05-DIR")) {
            vector.xCoord = -572.203;//m
            vector.yCoord = -85.328;//m
            vector.zCoord = -461.934;//m
            // These rotations are written straight into shift without secondsToRadians, and the
            // transform methods read them exactly like the converted values of the other cases.
            shift.xCoord = 2.41103529314642 * 0.00001;
            shift.yCoord = 7.41280541092405 * 0.000001;
            shift.zCoord = 2.54446080345864 * 0.00001;
            offset = 0.99999646070000000;
        } else if (systemUid.equalsIgnoreCase("SYSTEM.TRN.CZECHREP-SJTSK-EPSG6156")) {
            vector.xCoord = -589.000;//m
            vector.yCoord = -76.000;//m
            vector.zCoord = -480.000;//m
            shift.xCoord = 0.00;
            shift.yCoord = 0.00;
            shift.zCoord = 0.00;
            offset = 1.0;
        } else if (systemUid.equalsIgnoreCase("SYSTEM.TRN.LEBANON-STEREA")) {
            vector.xCoord = -175.99350;//m
            vector.yCoord = -125.16460;//m
            vector.zCoord = 244.86580;//m
            shift.xCoord = GeoMath.secondsToRadians(17.31544);
            shift.yCoord = GeoMath.secondsToRadians(12.13579);
            shift.zCoord = GeoMath.secondsToRadians(10.54265);
            offset = 0.99999387678601770;
            // Only these two codes set steps to 3, which makes both transform methods negate
            // translation and rotation and use 1 / zoom as the scale.
            kind = 3;
            steps = 3;
        } else if (systemUid.equalsIgnoreCase("SYSTEM.TRN.LEBANON-STEREO")) {
            vector.xCoord = -175.99350;//m
            vector.yCoord = -125.16460;//m
            vector.zCoord = 244.86580;//m
            shift.xCoord = GeoMath.secondsToRadians(17.31544);
            shift.yCoord = GeoMath.secondsToRadians(12.13579);
            shift.zCoord = GeoMath.secondsToRadians(10.54265);
            offset = 0.99999387678601770;
            kind = 3;
            steps = 3;
        }else if (systemUid.equalsIgnoreCase("SYSTEM.TRN.SLOVAKIA-ETRF2000-SJTSK03-DIR")) {
            vector.xCoord = -485.0140550;//m
            vector.yCoord = -169.4736180;//m
            vector.zCoord = -483.8429430;//m
            shift.xCoord = GeoMath.secondsToRadians(7.78625453);
            shift.yCoord = GeoMath.secondsToRadians(4.39770887);
            shift.zCoord = GeoMath.secondsToRadians(4.10248899);
            offset = 1.0;
        } else {
            // reached by any code not listed above
            vector.xCoord = 0.0;
            // The fallback is an identity: zero translation and rotation with scale 1.0, so
            // transformPair returns its input unchanged for every kind it accepts.
            vector.yCoord = 0.0;
            vector.zCoord = 0.0;
            shift.xCoord = 0.0;
            shift.yCoord = 0.0;
            shift.zCoord = 0.0;
            offset = 1.0;
        }
        RenderParams params = new RenderParams();
        params.kind = kind;
        params.steps = steps;
        params.start = vector;
        // end carries the rotations converted back through radiansToSeconds for storage, while
        // center keeps the radian values that the transform methods read.
        params.end.xCoord = (GeoMath.radiansToSeconds(shift.xCoord));
        params.end.yCoord = (GeoMath.radiansToSeconds(shift.yCoord));
        params.end.zCoord = (GeoMath.radiansToSeconds(shift.zCoord));
        params.center = shift;
        // Scale is stored as its deviation from 1 times 1e6; for example, 0.999999706 gives
        // (0.999999706 - 1.0) * 1000000.0 = -0.294, and 1.0 gives 0.0. zoom keeps the raw factor
        // for the transform methods.
        params.offset = (offset - 1.0) * 1000000.0;
        params.zoom = offset;
        params.level = 2;
        params.flags = 0;
        transformParams = params.copy();
        // Persisting comes after the new parameters are stored because loadParams reads them back
        // through getTransformParams; its result becomes reset's result.
        return loadParams();
    }

    @Override
    public boolean replaceModel(ProjectionModel geodeticTransform) {
        // Passing null detaches the model, unlike setModel, which ignores null.
        if (geodeticTransform == null)
            coordSysRef = null;
        else
            coordSysRef = new WeakReference<>(geodeticTransform);
        return true;
    }

    @Override
    public boolean setModel(ProjectionModel geodeticTransform) {
        // A null argument is ignored and leaves any attached model in place; the method reports
        // true either way.
        if(geodeticTransform != null) {
            coordSysRef = new WeakReference<ProjectionModel>(geodeticTransform);
        }

        return true;
    }

    @Override
    public TransformType getProjection() {
        return TransformType.rs_transf_Helmert;
    }

    @Override
    public ProjectionModel getModel() {
        // Null both when no model was attached and when the weakly held model has been garbage
        // collected.
        if(coordSysRef == null) {
            return null;
        }else{
            return coordSysRef.get();
        }
    }

    @Override
    protected boolean loadParams() {
        boolean result;
        // Both a resolved instance and an undefined one succeed without touching the database.
        boolean resolved = this.resolved;
        if (!resolved) {
            resolved = isUndefined();
            if (resolved) {
                result = true;
            }else{
                // contextRef is whatever databaseRef.get() yields, and it is passed to
                // saveTransform unchecked.
                SqliteHelper contextRef = databaseRef.get();
                RenderParams params = getTransformParams();
                // Eleven values in fixed order: kind code, the three translations, the three
                // rotations from end, the scaled offset, level code, flags and steps code;
                // saveTransform receives them positionally.
                String[] transformValues = new String[]{
                        String.valueOf(AntennaCodes.kindCode(params.kind)),
                        String.valueOf(params.start.xCoord),
                        String.valueOf(params.start.yCoord),
                        String.valueOf(params.start.zCoord),
                        String.valueOf(params.end.xCoord),
                        String.valueOf(params.end.yCoord),
                        String.valueOf(params.end.zCoord),
                        String.valueOf(params.offset),
                        String.valueOf(AntennaCodes.levelCode(params.level)),
                        String.valueOf(params.flags),
                        String.valueOf(AntennaCodes.stepsCode(params.steps)),
                };
                // A negative id makes the save fail; any other id is adopted as this.transformId,
                // so a save without a prior id records the id that the store returned.
                int transformId = TransformQueries.saveTransform(contextRef, this.transformId, this, transformValues);
                if (transformId >= 0) {
                    if (transformId == this.transformId) {
                        result = true;
                    }else{
                        this.transformId = transformId;
                        result = true;
                    }
                }else{
                    result = false;
                }
            }
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public String translate(String s) {
        // If the provider has been collected, the name is returned untranslated.
        TransformProvider provider = sourceRef.get();
        return provider == null ? s : provider.resolveName(s);
    }

    public RenderParams getTransformParams() {
        return transformParams.copy();
    }

    @Override
    public boolean transformPoints(Point3D inputPoint, Point3D outputPoint) {

        boolean result;
        RenderParams params = getTransformParams();
        // Direction rule: steps == 2 keeps the stored signs and zoom, while any other value
        // negates the rotations (a1..c1) and translations (a2..c2) and divides by 1 / zoom
        // instead.
        boolean isForward = params.steps == 2;
        double sign = isForward ? 1.0 : -1.0;
        double a1 = params.center.xCoord * sign;
        double b1 = params.center.yCoord * sign;
        double c1 = params.center.zCoord * sign;
        double a2 = params.start.xCoord * sign;
        double b2 = params.start.yCoord * sign;
        double c2 = params.start.zCoord * sign;
        double offset;
        if (isForward) {
            offset = params.zoom;
        } else {
            offset = 1.0 / params.zoom;
        }
        Point3D point = inputPoint.copy();
        // The translation is removed and the scale divided out before rotating, the reverse order
        // of transformPair; with zoom 0 the forward path divides by zero.
        point.xCoord -= a2;
        point.yCoord -= b2;
        point.zCoord -= c2;
        point.xCoord /= offset;
        point.yCoord /= offset;
        point.zCoord /= offset;

        // The type is derived from params.kind through AntennaCodes.typeOf; an unlisted type falls
        // to default and the output is zeroed.
        switch (AntennaCodes.typeOf(params.kind)) {
            default:
                result = false;
                break;
            // Small-angle rotation: for a1 = b1 = 0, c1 = 1e-5 and point (1000, 0, 0), this gives
            // (1000, 0.01, 0).
            case 1: {
                double mx = point.xCoord;
                double my = point.yCoord;
                double mz = point.zCoord;
                outputPoint.xCoord = b1 * mz + (mx - c1 * my);
                outputPoint.yCoord = c1 * mx + my - a1 * mz;
                outputPoint.zCoord = a1 * my + (mz - b1 * mx);
                result = true;
                break;
            }
            // Same small-angle matrix with the opposite sign, so with c1 = 1e-5 the point (1000,
            // 0, 0) becomes (1000, -0.01, 0).
            case 3:
                outputPoint.xCoord = point.xCoord + c1 * point.yCoord - b1 * point.zCoord;
                outputPoint.yCoord = point.yCoord + a1 * point.zCoord - c1 * point.xCoord;
                outputPoint.zCoord = point.zCoord + b1 * point.xCoord - a1 * point.yCoord;
                result = true;
                break;
            case 2:
            case 4: {
                double ma, mb, mc, mx, my, mz;
                double ca, sa, cb, sb, cg, sg;

                // inverse rotation: angles are negated
                double scale = (params.kind == 5 ? -1 : 1) * -1;

                // scale is -1 for every kind except 5, where it becomes +1, so the raw kind and
                // not only its type decides the angle signs.
                ma = a1 * scale;
                mb = b1 * scale;
                mc = scale * c1;

                // Full rotation matrix built from the sines and cosines of all three angles, so
                // unlike cases 1 and 3 it is not limited to small angles.
                ca = cos(ma);
                sa = sin(ma);
                cb = cos(mb);
                sb = sin(mb);
                cg = cos(mc);
                sg = sin(mc);
                double sasb = sa * sb;
                double casb = ca * sb;

                mx = point.xCoord;
                my = point.yCoord;
                mz = point.zCoord;
                outputPoint.xCoord = (sa * sg - casb * cg) * mz + ((sasb * cg + ca * sg) * my + cb * cg * mx);
                outputPoint.yCoord = (casb * sg + cg * sa) * mz + ((ca * cg - sasb * sg) * my + -cb * sg * mx);
                outputPoint.zCoord = ca * cb * mz + (-sa * cb * my + sb * mx);

                result = true;
                break;
            }
        }
        // Only the default branch leaves result false; zeroing gives callers a defined output on
        // failure.
        if(!result) {
            outputPoint.setZero();
        }
        return result;
    }

    @Override
    public boolean transformPair(Point3D before, Point3D after) {
        boolean valid = false;
        RenderParams params = this.getTransformParams();
        // Same direction rule as transformPoints, with one sign shared by all three rotation and
        // translation terms.
        boolean isForward = params.steps == 2;
        double c1, b1, a1;
        c1 = b1 = a1 = isForward ? 1.0D : -1.0D;
        // The names cross over: c2, b2, a2 hold center x, y, z and c3, b3, a3 hold start x, y, z,
        // and the formulas below use them in that crossed form.
        double c2 = params.center.xCoord * c1;
        double b2 = params.center.yCoord * b1;
        double a2 = params.center.zCoord * a1;
        double c3 = params.start.xCoord * c1;
        double b3 = params.start.yCoord * b1;
        double a3 = params.start.zCoord * a1;
        double d;
        if (isForward) {
            d = params.zoom;
        } else {
            d = 1.0D / params.zoom;
        }

        Point3D point = before.copy();
        double x = point.xCoord;
        double y = point.yCoord;
        double z = point.zCoord;
        double eX = 0.0D;
        double eY = 0.0D;
        double eZ = 0.0D;
        // Cases 1 and 3 here carry the opposite signs of the same-numbered cases in
        // transformPoints; with center z = 1e-5 and point (1000, 0, 0), case 1 gives eY = -0.01.
        switch (AntennaCodes.typeOf(params.kind)) {
            case 1:
                eX = x + a2 * y - b2 * z;
                eY = y + c2 * z - a2 * x;
                eZ = z + b2 * x - c2 * y;
                valid = true;
                break;
            case 2:
            case 4:
                // As in transformPoints, scale ends at -1 unless kind is 5; cy, cx and cz negate
                // once more, so for other kinds the angles enter cos and sin with their stored
                // sign.
                int scale = params.kind == 5 ? -1 : 1;
                scale *= -1;
                double cy = -c2 * scale;
                double cx = -b2 * scale;
                double cz = -a2 * scale;
                double cosX = Math.cos(cy);
                double sinX = Math.sin(cy);
                double cosY = Math.cos(cx);
                double sinY = Math.sin(cx);
                double cosZ = Math.cos(cz);
                double sinZ = Math.sin(cz);
                double sinXsinY = sinX * sinY;
                double cosXsinY = cosX * sinY;
                eX = cosY * cosZ * x + (sinXsinY * cosZ + cosX * sinZ) * y + (-cosXsinY * cosZ + sinX * sinZ) * z;
                eY = -cosY * sinZ * x + (cosX * cosZ - sinXsinY * sinZ) * y + (cosXsinY * sinZ + sinX * cosZ) * z;
                eZ = sinY * x - sinX * cosY * y + cosX * cosY * z;
                valid = true;
                break;
            case 3:
                eX = b2 * z + (x - a2 * y);
                eY = a2 * x + y - c2 * z;
                // CoordinateMath.multiplyAdd receives c2, y, -b2 * x and z; case 3 has no break,
                // but as the last case it simply leaves the switch.
                eZ = CoordinateMath.multiplyAdd(c2, y, x * -b2, z);
                valid = true;
        }

        // Rotate, then scale by d, then add the translation; with d = 1 and zero rotation the
        // result is the input plus start.
        if (valid) {
            after.xCoord = eX * d + c3;
            after.yCoord = eY * d + b3;
            after.zCoord = eZ * d + a3;
        }

        // There is no default branch, so any other type leaves valid false and zeroes after.
        if (!valid) {
            after.setZero();
        }

        return valid;
    }
}
