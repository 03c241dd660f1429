/*
 * Implements the two-standard-parallel Lambert Conformal Conic transform: parameters are held in
 * an LccParameter, persisted through ProjectionQueries, and applied in both directions against the
 * ellipsoid of a ProjectionModel attached with setSystem. The model, registry and database helper
 * are reached only through weak references, so every operation re-reads them and reports failure
 * with zeroed output when the model is gone. setOutput and reset store parameters and then save
 * them through loadParams, while selectIndex reads a stored row back, and both use the same
 * six-value order. Forward projection is delegated to ProjectionCalculator.project, while the
 * inverse is computed here.
 */
package geodesy2;

import static java.lang.Math.*;

import app.db.ProjectionQueries;
import app.files.GeoMath;
import app.files.GeodeticPoint;
import app.files.LatLon;
import app.files.Point2D;
import app.files.Point3D;
import app.files.SqliteHelper;
import numeric.MathUtil;
import app.survey.Ratios;
import util.CoordOriginWriter;
import app.util.GridConverter;
import com.bratania.stxrefsys.ProjectionType;
import java.lang.ref.WeakReference;

/**
 * Lambert Conformal Conic projection with two standard parallels.
 */
public class LccTwoParallelSystem extends AbstractTransform implements Projector {
    /**
     * Held weakly so this object does not keep the owner's source cache alive; once it is cleared,
     * translate returns its input unchanged.
     */
    private WeakReference<ProjectionRegistry> mapRef;
    private WeakReference<SqliteHelper> dataRef;
    /**
     * Current parameters, replaced by setOutput and selectIndex and read elsewhere through
     * getOutput.
     */
    protected LccParameter params;
    /**
     * Null until setSystem supplies a model, and every transform returns false while it is null or
     * cleared.
     */
    private WeakReference<ProjectionModel> mapWeakRef;

    public LccTwoParallelSystem(ProjectionContext owner) {
        super(owner);
        mapRef = new WeakReference<>(owner.getSourceCache());
        dataRef = new WeakReference<>(owner.getEllipsoidSource());
        params = new LccParameter();
        mapWeakRef = null;
    }
    //end constructor

    @Override
    public boolean transformPoint(Point3D inputP, Point2D outputP) {
        // Output is zeroed whenever result stays false, because easting and northing are only
        // written together on success.
        boolean result = false;
        ProjectionModel projectionParams = getMapModel();
        if (projectionParams != null) {
            GeodeticPoint geodeticPoint = new GeodeticPoint();
            // toOffset turns the 3D input into the latitude and longitude used below; a false
            // return skips projection entirely.
            boolean converted = projectionParams.toOffset(inputP, geodeticPoint);
            if (converted) {
                // The model is fetched again because the weak reference can be cleared between
                // reads; null here leaves result false.
                ProjectionModel mapModel = getMapModel();
                if (mapModel != null) {
                    LccParameter outputParams = getOutput();
                    ProjectionCalculator.ProjectionInput projInput = new ProjectionCalculator.ProjectionInput();
                    projInput.ellipsoid = mapModel.getEllipsoid();
                    projInput.latitude = outputParams.latitude;
                    projInput.latitude2 = outputParams.latitude2;
                    projInput.latitude3 = outputParams.latitude3;
                    projInput.centralLongitude = outputParams.centralLongitude;
                    projInput.falseEasting = outputParams.falseEasting;
                    projInput.falseNorthing = outputParams.falseNorthing;
                    // The point's own latitude and longitude go into latitudeOrigin and longitude,
                    // and the stored parameters fill the other fields.
                    projInput.latitudeOrigin = geodeticPoint.latitude;
                    projInput.longitude = geodeticPoint.longitude;
                    ProjectionCalculator.project(projInput);
                    double easting = projInput.easting;
                    double northing = projInput.northing;
                    outputP.xCoord = easting;
                    outputP.yCoord = northing;
                    result = true;
                }
                if (!result) {
                    outputP.setZero();
                }
            }
        }
        if (!result) {
            outputP.setZero();
        }
        return result;
    }
    //end transformPoint

    @Override
    public boolean setOutput(LccParameter params) {
        this.params = params.copy();
        double lng = this.params.centralLongitude;
        // A longitude above pi is shifted once by -2pi, so 4.0 becomes about -2.283; values at or
        // below pi, including negatives, are kept.
        if (lng > 3.141592653589793d) {
            this.params.centralLongitude = lng + (-6.283185307179586d);
        }
        // Success depends on the new values being saved through loadParams.
        return loadParams();
    }
    //end setParams

    @Override
    public boolean transformCoords(Point2D inPoint, LatLon outPoint) {
        boolean result;
        LccParameter outputParams = getOutput();
        ProjectionModel mapModel = getMapModel();
        if (mapModel != null) {
            EccentricityTerms ellipsoid = mapModel.getEllipsoid();
            double latitude = outputParams.latitude;
            double standardParallel1 = outputParams.latitude2;
            double standardParallel2 = outputParams.latitude3;
            double centralLongitude = outputParams.centralLongitude;
            double falseEasting = outputParams.falseEasting;
            double falseNorthing = outputParams.falseNorthing;
            double easting = inPoint.xCoord;
            double northing = inPoint.yCoord;
            double baseRadius = ellipsoid.base;
            double eccentricity = ellipsoid.factor;
            double eccentricitySqrt = sqrt(eccentricity);
            // The m terms are cos(phi)/sqrt(1 - e²·sin²phi) for the latitude and latitude2 fields,
            // which act as the two standard parallels in the formula for n.
            double n1Phi1 = (cos(latitude) / sqrt(1.0 - (sin(latitude) * eccentricity) * sin(latitude)));
            double n1Phi2 = (cos(standardParallel1) / sqrt(1.0 - (sin(standardParallel1) * eccentricity) * sin(standardParallel1)));
            // The t terms for all three latitudes; latitude3, held in standardParallel2, only
            // feeds the origin radius rhoGBase.
            double t1Phi1 = tan((PI / 4.0d) - (latitude / 2.0)) / pow(androidx.appcompat.app.SinTermDifference.offsetMinusSinTimes(latitude, eccentricitySqrt, 1.0) / (1.0 + (eccentricitySqrt * sin(latitude))), eccentricitySqrt / 2.0);
            double t1Phi2 = tan((PI / 4.0d) - (standardParallel1 / 2.0)) / pow(androidx.appcompat.app.SinTermDifference.offsetMinusSinTimes(standardParallel1, eccentricitySqrt, 1.0) / (1.0 + (eccentricitySqrt * sin(standardParallel1))), eccentricitySqrt / 2.0);
            double t2Phi1 = tan((PI / 4.0d) - (standardParallel2 / 2.0)) / pow(androidx.appcompat.app.SinTermDifference.offsetMinusSinTimes(standardParallel2, eccentricitySqrt, 1.0) / (1.0 + (eccentricitySqrt * sin(standardParallel2))), eccentricitySqrt / 2.0);
            // The cone constant comes from the two standard parallels, so equal parallels make
            // both differences zero and n NaN.
            double n = (log(n1Phi1) - log(n1Phi2)) / (log(t1Phi1) - log(t1Phi2));
            // fRho is a·m1/(n·t1^n), and multiplying by the latitude3 t term to the power n gives
            // the radius at the grid origin.
            double fRho = (n1Phi1 / (pow(t1Phi1, n) * n)) * baseRadius;
            double rhoGBase = fRho * pow(t2Phi1, n);
            double diffEasting = easting - falseEasting;
            // diffNorthing is the origin radius minus the northing offset, the y term of the
            // inverse formula.
            double diffNorthing = rhoGBase - (northing - falseNorthing);
            double rhoGPrime = MathUtil.sqrtSum(diffNorthing, diffNorthing, diffEasting * diffEasting);
            // When n is negative, fRho is also negative, so the radius is negated to keep
            // rhoGPrime/fRho positive for the root below.
            if (n < 0.0d) {
                rhoGPrime *= -1.0d;
            }
            double ti = pow(rhoGPrime / fRho, 1.0 / n);
            // latPhi1 is the spherical first guess pi/2 - 2·atan(ti), and latPhi2 applies one
            // eccentricity correction to it.
            double latPhi1 = (PI / 2.0d) - (atan(ti) * 2.0);
            double latPhi2 = (PI / 2.0d) - (atan(pow(androidx.appcompat.app.SinTermDifference.offsetMinusSinTimes(latPhi1, eccentricitySqrt, 1.0) / (1.0 + (eccentricitySqrt * sin(latPhi1))), eccentricitySqrt / 2.0) * ti) * 2.0);
            int iterationCount = 0;
            // iterate the latitude until it converges
            while (iterationCount < 10 && abs(latPhi1 - latPhi2) > 1.0E-16d) {
                iterationCount++;
                latPhi1 = latPhi2;
                latPhi2 = (PI / 2.0d) - (atan(pow(androidx.appcompat.app.SinTermDifference.offsetMinusSinTimes(latPhi2, eccentricitySqrt, 1.0) / (1.0 + (eccentricitySqrt * sin(latPhi2))), eccentricitySqrt / 2.0) * ti) * 2.0);
            }
            outPoint.latitude = latPhi2;
            // atan of the ratio, not atan2, keeps the angle within ±pi/2 before it is divided by
            // n.
            outPoint.longitude = atan(diffEasting / diffNorthing) / n + centralLongitude;
            result = true;
        } else {
            result = false;
        }
        if (!result) {
            outPoint.setZero();
        }
        return result;
    }
    //end transformCoords

    @Override
    public String translate(String input) {
        ProjectionRegistry registry = mapRef.get();
        return registry == null ? input : registry.lookupString(input);
    }
    //end translate

    @Override
    public LccParameter getOutput() {
        // Callers receive params.copy() rather than the field itself.
        return params.copy();
    }
    //end getOutput

    @Override
    public boolean reset() {
        // The model is detached before zeros are stored, so transforms fail until setSystem is
        // called again.
        mapWeakRef = null;
        LccParameter defaults = new LccParameter();
        defaults.falseEasting = 0.0;
        defaults.falseNorthing = 0.0;
        defaults.latitude = 0.0;
        defaults.latitude2 = 0.0;
        defaults.latitude3 = 0.0;
        defaults.centralLongitude = 0.0;
        // The zero set is saved like any other through setOutput and loadParams.
        return setOutput(defaults);
    }
    //end reset

    @Override
    public ProjectionType getMethod() {
        return ProjectionType.rs_proj_LCC2SP;
    }
    //end getMethod

    @Override
    protected boolean loadParams() {
        // Nothing is written when the transform is already resolved or isUndefined reports it
        // undefined, and both cases count as success.
        if (this.resolved) {
            return true;
        }
        if (isUndefined()) {
            return true;
        }

        SqliteHelper sqliteHelper = dataRef.get();
        LccParameter params = this.getOutput();
        // This order must match the indices selectIndex parses: false easting, false northing,
        // latitude, latitude2, latitude3, central longitude.
        String[] paramValues = new String[]{
            String.valueOf(params.falseEasting),
            String.valueOf(params.falseNorthing),
            String.valueOf(params.latitude),
            String.valueOf(params.latitude2),
            String.valueOf(params.latitude3),
            String.valueOf(params.centralLongitude)
        };
        int existingId = getTransformId();
        int resultId;
        // An existing id is updated in place and must come back unchanged; otherwise -1 asks for a
        // new row, and a negative returned id means the save failed.
        if (existingId >= 0) {
            resultId = ProjectionQueries.saveProjection(sqliteHelper, existingId, this, paramValues);
            if (resultId != existingId) {
                return false;
            }
        } else {
            resultId = ProjectionQueries.saveProjection(sqliteHelper, -1, this, paramValues);
            if (resultId < 0) {
                return false;
            }
            // The new id is kept so the next save updates that row.
            setTransformId(resultId);
        }

        return true;
    }
    //end loadParams

    @Override
    public boolean computeParams(LatLon pointA, LatLon pointB, double[] centralMeridianHolder, double[] scaleFactorHolder, double[] gridConvergenceHolder) {
        boolean success = false;
        LccParameter params = getOutput();
        ProjectionModel model = getMapModel();
        if (model != null) {
            ProjectionCalculator.ProjectionInput input = new ProjectionCalculator.ProjectionInput();
            input.ellipsoid = model.getEllipsoid();
            input.latitude = params.latitude;
            input.latitude2 = params.latitude2;
            input.latitude3 = params.latitude3;
            input.centralLongitude = params.centralLongitude;
            input.falseEasting = params.falseEasting;
            input.falseNorthing = params.falseNorthing;
            // One input object is projected twice, with only the point fields changed between the
            // two calls.
            input.latitudeOrigin = pointA.latitude;
            input.longitude = pointA.longitude;
            ProjectionCalculator.project(input);
            double easting1 = input.easting;
            double northing1 = input.northing;
            input.latitudeOrigin = pointB.latitude;
            input.longitude = pointB.longitude;
            ProjectionCalculator.project(input);
            double easting2 = input.easting;
            double northing2 = input.northing;
            // Scale and convergence are taken at the mean latitude; for example, 0.60 and 0.70 rad
            // give 0.65.
            double midLat = (pointA.latitude + pointB.latitude) * 0.5d;
            double[] scaleVar = new double[1];
            double[] convergenceVar = new double[1];
            // centralMeridianHolder is passed to the model here and later read as the second
            // argument of localScale.
            success = model.getScaleAndConvergence(midLat, centralMeridianHolder, scaleVar, convergenceVar);
            if (success) {
                double deltaEasting = easting2 - easting1;
                double deltaNorthing = northing2 - northing1;
                // A line with no easting change gets pi when heading south and 0 otherwise; any
                // other line gets compassToMath(atan2(dN, dE)).
                double angle = deltaEasting == 0.0d ? deltaNorthing < 0.0d ? PI : 0.0d : GeoMath.compassToMath(atan2(deltaNorthing, deltaEasting));
                double cosAngle = cos(angle);
                double conv = convergenceVar[0];
                scaleFactorHolder[0] = Ratios.scaledRatio(cosAngle, cosAngle, TrigPowerMath.cosPow(midLat, 2.0, input.ellipsoid.factor), 1.0, conv);

                // Offsets are taken from the first point to the false origin.
                double offsetX = easting1 - input.falseEasting;
                double offsetY = northing1 - input.falseNorthing;
                gridConvergenceHolder[0] = GridConverter.localScale(1.0, centralMeridianHolder[0], offsetX, offsetY);
            }
        }
        return success;
    }
    //end computeParams

    public ProjectionModel getMapModel() {
        // Null when no model has been set or the model has been garbage collected.
        return mapWeakRef == null ? null : mapWeakRef.get();
    }
    //end getMapModel

    protected boolean selectIndex(int index) {
        transformId = index;
        // transformId keeps the new index even when isNone rejects the looked-up code and false is
        // returned.
        transformCode = ProjectionQueries.getProjectionUid((dataRef.get()), transformId);
        if (CoordOriginWriter.isNone(transformCode)) {
            return false;
        }
        if (!isUndefined()) {
            int projectionId = transformId;
            SqliteHelper dbHelper = dataRef.get();
            LccParameter projParams = new LccParameter();
            String[] paramValues = ProjectionQueries.getProjectionParams(dbHelper, projectionId);
            // With fewer than six stored values, the new LccParameter's defaults remain; a
            // malformed number makes parseDouble throw NumberFormatException.
            if (paramValues != null && paramValues.length >= 6) {
                projParams.falseEasting = Double.parseDouble(paramValues[0]);
                projParams.falseNorthing = Double.parseDouble(paramValues[1]);
                projParams.latitude = Double.parseDouble(paramValues[2]);
                projParams.latitude2 = Double.parseDouble(paramValues[3]);
                projParams.latitude3 = Double.parseDouble(paramValues[4]);
                projParams.centralLongitude = Double.parseDouble(paramValues[5]);
            }
            // Assigned directly, without setOutput's longitude shift and without a save.
            params = projParams;
        }
        return true;
    }
    //end selectIndex

    @Override
    public void setListener(ResettableInt listener) {
        // The listener is reset at once and is not stored.
        listener.reset();
    }
    //end setListener

    @Override
    public boolean setSystem(ProjectionModel mapModel) {
        // Passing null detaches the model, and the method returns true in every case.
        if (mapModel == null) {
            mapWeakRef = null;
        } else {
            mapWeakRef = new WeakReference<>(mapModel);
        }
        return true;
    }
    //end setSystem
}
//end LccTwoParallelSystem
