/*
 * Implements a stereographic coordinate system, reported as method EPSG 9809, that maps between
 * geographic and grid coordinates using a ParameterSet of origin latitude, longitude, false
 * easting, false northing and scale factor plus the ellipsoid of a weakly held ProjectionModel.
 * setSystem must bind a model first; while none is held, or after it has been garbage collected,
 * transformPoint and transformCoords return false with zeroed outputs and computeParams returns
 * false. loadParams writes the parameters to the database through ProjectionQueries and
 * loadStoredParams reads them back by transform id, both in the same five-value order. getParams
 * hands out copies, so params only changes by replacement.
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

public class StereoSystem extends AbstractTransform
        implements CoordinateSystem2 {
    /**
     * Replaced as a whole by reset and loadStoredParams; every method here reads it through
     * getParams, which copies it.
     */
    protected ParameterSet params;
    private WeakReference<ProjectionRegistry> localizerRef;
    /**
     * Null until setSystem binds a model; being weak, the model must stay reachable elsewhere or
     * getModel starts returning null.
     */
    private WeakReference<ProjectionModel> modelRef;

    private WeakReference<SqliteHelper> gridRef;

    /**
     * Both context sources are held weakly; once collected, translate falls back to the key and
     * the database calls receive null.
     */
    public StereoSystem(ProjectionContext context) {
        super(context);
        this.localizerRef = new WeakReference<>(context.getSourceCache());
        this.gridRef = new WeakReference<>(context.getEllipsoidSource());
        this.params = new ParameterSet();
        this.modelRef = null;
    }

    @Override
    public boolean transformPoint(Point3D source, Point2D target) {
        ProjectionModel model = this.getModel();
        boolean success = false;
        if (model != null) {
            GeodeticPoint offset = new GeodeticPoint();
            // A false result from the model becomes the method's result, with target zeroed below.
            boolean converted = model.toOffset(source, offset);
            if (converted) {
                // The model is read again because the weak reference may have been cleared since
                // the first read.
                ProjectionModel currentModel = this.getModel();
                if (currentModel != null) {
                    ParameterSet parameters = this.getParams();
                    GeodeticConverter2.ConversionInput input = new GeodeticConverter2.ConversionInput();
                    input.datum = currentModel.getEllipsoid();
                    input.latitude = parameters.latitude;
                    input.longitude = parameters.longitude;
                    input.easting = parameters.easting;
                    input.northing = parameters.northing;
                    input.scaleFactor = parameters.scaleFactor;
                    input.originLatitude = offset.latitude;
                    input.originLongitude = offset.longitude;
                    GeodeticConverter2.convert(input);
                    double easting = input.outputEasting;
                    double northing = input.outputNorthing;
                    target.xCoord = easting;
                    target.yCoord = northing;
                    success = true;
                }

                if (!success) {
                    target.setZero();
                }
            } else {
                success = converted;
            }
        }

        if (!success) {
            target.setZero();
        }

        return success;
    }

    // Inverse oblique stereographic projection (grid coordinates to latitude/longitude)
    @Override
    public boolean transformCoords(Point2D grid, LatLon result) {
        // Works from a parameter copy and the model's ellipsoid; without a model the result is
        // zeroed and false is returned.
        ParameterSet parameters = this.getParams();
        ProjectionModel model = this.getModel();
        boolean success;
        if (model != null) {
            EccentricityTerms ellipsoid = model.getEllipsoid();
            double originLat = parameters.latitude;
            double originLon = parameters.longitude;
            double falseEasting = parameters.easting;
            double falseNorthing = parameters.northing;
            double scale = parameters.scaleFactor;
            double x = grid.xCoord;
            double y = grid.yCoord;
            double semiMajor = ellipsoid.base;
            double eSquared = ellipsoid.factor;
            double ecc = Math.sqrt(eSquared);
            double oneMinusESquared = 1.0 - eSquared;
            // rho is the meridian radius of curvature at the origin latitude,
            // a(1−e²)/(1−e²sin²φ0)^1.5, and radius is the geometric mean of rho and the
            // prime-vertical radius a/(1−e²sin²φ0)^0.5.
            double rho = semiMajor * oneMinusESquared
                    / Math.pow(1.0 - Math.pow(Math.sin(originLat), 2.0) * eSquared, 1.5);
            double radius = Math.sqrt(semiMajor
                    / Math.pow(1.0 - Math.pow(Math.sin(originLat), 2.0) * eSquared, 0.5) * rho);
            // n scales longitudes on the sphere: sqrt(1 + e²cos⁴φ0/(1−e²)), which is exactly 1
            // when e² is 0.
            double n = Math.sqrt(Math.pow(Math.cos(originLat), 4.0) * eSquared / oneMinusESquared + 1.0);
            double sinRatio = (Math.sin(originLat) + 1.0) / (1.0 - Math.sin(originLat));
            double w1 = Math.pow(Math.pow(androidx.appcompat.app.SinTermDifference.offsetMinusSinTimes(originLat, ecc, 1.0)
                    / (Math.sin(originLat) * ecc + 1.0), ecc) * sinRatio, n);
            // sinChi comes from w1, c is the constant derived from it, and chi0 for the origin
            // then follows from w2 = w1·c.
            double sinChi = (w1 - 1.0) / (w1 + 1.0);
            double c = (1.0 - sinChi) * (Math.sin(originLat) + n) / ((sinChi + 1.0) * (n - Math.sin(originLat)));
            double w2 = w1 * c;
            double chi0 = Math.asin((w2 - 1.0) / (w2 + 1.0));
            // twoRk is twice the radius times the scale factor; g and the two atan2 angles recover
            // spherical angles from the offsets to the false origin.
            double twoRk = 2.0 * radius * scale;
            double g = Math.tan(0.7853981633974483 - 0.5 * chi0) * twoRk;
            double angleI = Math.atan2(x - falseEasting,
                    y - falseNorthing + (Math.tan(chi0) * (radius * 4.0 * scale) + g));
            double angleJ = Math.atan2(x - falseEasting, g - (y - falseNorthing)) - angleI;
            // chi is the point's latitude on the sphere, measured from chi0.
            double chi = Math.atan((y - falseNorthing - Math.tan(0.5 * angleJ) * (x - falseEasting)) / twoRk) * 2.0
                    + chi0;
            // The origin longitude added and removed inside the sum cancels, leaving (2·angleI +
            // angleJ)/n + originLon.
            double longitude = (angleI * 2.0 + angleJ + originLon - originLon) / n + originLon;
            // psi is the isometric latitude implied by chi, divided by n; the first latitude
            // estimate inverts it as if for a sphere.
            double psi = Math.log((Math.sin(chi) + 1.0) / ((1.0 - Math.sin(chi)) * c)) * 0.5 / n;
            double latitude = Math.atan(Math.exp(psi)) * 2.0 - 1.5707963267948966;
            int iteration = 0;

            // Iterate the latitude until it converges or the iteration limit is reached
            double nextLatitude;
            // Each pass measures how far the current latitude's ellipsoidal isometric value lies
            // from psi and corrects the latitude by that gap; a change under 1e-10 ends the loop,
            // and the check on iteration caps it at 12 passes, iteration 0 through 11.
            while (true) {
                double tan = Math.tan(latitude * 0.5 + 0.7853981633974483);
                double psiDelta = Math.log(Math.pow(androidx.appcompat.app.SinTermDifference.offsetMinusSinTimes(latitude, ecc, 1.0)
                        / (Math.sin(latitude) * ecc + 1.0), ecc * 0.5) * tan) - psi;
                double step = Math.cos(latitude) * psiDelta;
                nextLatitude = latitude - (1.0 - Math.pow(latitude, 2.0) * eSquared) * step / oneMinusESquared;
                if (Math.abs(nextLatitude - latitude) < 1.0E-10) {
                    break;
                }
                int nextIteration = iteration + 1;
                if (iteration > 10) {
                    break;
                }
                iteration = nextIteration;
                latitude = nextLatitude;
            }
            // The last computed value is kept even when the pass limit, not convergence, ended the
            // loop.
            result.latitude = nextLatitude;

            result.longitude = longitude;
            success = true;
        } else {
            success = false;
        }

        if (!success) {
            result.setZero();
        }

        return success;
    }

    @Override
    public String translate(String key) {
        ProjectionRegistry registry = this.localizerRef.get();
        return registry == null ? key : registry.lookupString(key);
    }

    @Override
    public boolean reset() {
        this.modelRef = null;
        ParameterSet defaults = new ParameterSet();
        defaults.easting = 0.0;
        defaults.northing = 0.0;
        defaults.latitude = 0.0;
        defaults.longitude = 0.0;
        defaults.scaleFactor = 1.0;
        this.params = defaults.copy();
        return this.loadParams();
    }

    @Override
    public ProjectionType getMethod() {
        return ProjectionType.rs_proj_Stereo_EPSG9809;
    }

    @Override
    protected boolean loadParams() {
        if (this.resolved) {
            return true;
        } else if (this.isUndefined()) {
            return true;
        } else {
            SqliteHelper database = this.gridRef.get();
            ParameterSet parameters = this.getParams();
            // The order easting, northing, latitude, longitude, scale must match the parsing in
            // loadStoredParams.
            String[] values = new String[5];
            values[0] = String.valueOf(parameters.easting);
            values[1] = String.valueOf(parameters.northing);
            values[2] = String.valueOf(parameters.latitude);
            values[3] = String.valueOf(parameters.longitude);
            values[4] = String.valueOf(parameters.scaleFactor);
            int transformId = this.getTransformId();
            int savedId;
            // An existing id is updated and counts as success only if the same id comes back;
            // otherwise -1 asks for a new entry whose id is then adopted.
            if (transformId >= 0) {
                savedId = ProjectionQueries.saveProjection(database, transformId, this, values);
                return savedId == transformId;
            } else {
                savedId = ProjectionQueries.saveProjection(database, -1, this, values);
                if (savedId >= 0) {
                    this.setTransformId(savedId);
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    @Override
    public boolean computeParams(LatLon start, LatLon end, double[] scale, double[] distanceRatio,
            double[] angleOffset) {
        ParameterSet parameters = this.getParams();
        ProjectionModel model = this.getModel();
        boolean success = false;
        if (model != null) {
            GeodeticConverter2.ConversionInput input = new GeodeticConverter2.ConversionInput();
            input.datum = model.getEllipsoid();
            input.latitude = parameters.latitude;
            input.longitude = parameters.longitude;
            input.easting = parameters.easting;
            input.northing = parameters.northing;
            input.scaleFactor = parameters.scaleFactor;
            input.originLatitude = start.latitude;
            input.originLongitude = start.longitude;
            GeodeticConverter2.convert(input);
            Point2D startGrid = new Point2D(input.outputEasting, input.outputNorthing);
            Point2D endGrid;
            // Passing the same LatLon object for both ends reuses the first projection; equal but
            // distinct objects are projected twice.
            if (start != end) {
                input.originLatitude = end.latitude;
                input.originLongitude = end.longitude;
                GeodeticConverter2.convert(input);
                endGrid = new Point2D(input.outputEasting, input.outputNorthing);
            } else {
                endGrid = startGrid;
            }

            double midLatitude = (start.latitude + end.latitude) * 0.5;
            // The model fills convergence, but it is not used further; only the caller's scale
            // array and meridianTerm[0] carry results onward.
            double[] convergence = new double[1];
            double[] meridianTerm = new double[1];
            success = model.getScaleAndConvergence(midLatitude, scale, convergence, meridianTerm);
            if (success) {
                double cos;
                // startGrid and endGrid are the same object exactly when start and end were, and
                // then the bearing is taken as 0, so cos is 1.
                if (startGrid != endGrid) {
                    cos = Math.cos(GeoMath.bearing(startGrid, endGrid));
                    double term = meridianTerm[0];
                    distanceRatio[0] = Ratios.scaledRatio(cos, cos,
                            TrigPowerMath.cosPow(midLatitude, 2.0, input.datum.factor), 1.0, term);
                    // angleOffset is set to 0 on every successful path.
                    angleOffset[0] = 0.0;
                } else {
                    cos = Math.cos(0.0);
                    double term = meridianTerm[0];
                    distanceRatio[0] = Ratios.scaledRatio(cos, cos,
                            TrigPowerMath.cosPow(midLatitude, 2.0, input.datum.factor), 1.0, term);
                    angleOffset[0] = 0.0;
                }
            }
        }

        return success;
    }

    public ParameterSet getParams() {
        // Returns a copy, so neither callers nor the transform methods can change params in place.
        return this.params.copy();
    }

    public ProjectionModel getModel() {
        // Null both when no model is bound and when the weakly held model has been collected.
        return this.modelRef == null ? null : this.modelRef.get();
    }

    protected boolean loadStoredParams(int transformId) {
        // transformId is set before the lookup, so it stays changed even when no projection code
        // is found and false is returned.
        this.transformId = transformId;
        this.transformCode = ProjectionQueries.getProjectionUid(this.gridRef.get(), this.transformId);
        if (CoordOriginWriter.isEmpty(this.transformCode)) {
            return false;
        } else {
            if (!this.isUndefined()) {
                SqliteHelper database = this.gridRef.get();
                int storedId = this.transformId;
                ParameterSet loaded = new ParameterSet();
                String[] values = ProjectionQueries.getProjectionParams(database, storedId);
                // With no stored values or fewer than five, loaded keeps ParameterSet's defaults,
                // which still replace params; a value that is not a number makes parseDouble throw
                // NumberFormatException.
                if (values != null && values.length >= 5) {
                    loaded.easting = Double.parseDouble(values[0]);
                    loaded.northing = Double.parseDouble(values[1]);
                    loaded.latitude = Double.parseDouble(values[2]);
                    loaded.longitude = Double.parseDouble(values[3]);
                    loaded.scaleFactor = Double.parseDouble(values[4]);
                }

                this.params = loaded;
            }

            return true;
        }
    }

    @Override
    public void setListener(ResettableInt listener) {
        // Resets the given listener at once and keeps no reference to it.
        listener.reset();
    }

    @Override
    public boolean setSystem(ProjectionModel model) {
        // Any model, including null, is accepted and true is returned; a weak reference means
        // binding alone does not keep the model alive.
        if (model == null) {
            this.modelRef = null;
        } else {
            this.modelRef = new WeakReference<>(model);
        }

        return true;
    }

}
