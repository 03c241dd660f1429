/*
 * Runs a Transverse Mercator projection between geodetic and grid coordinates by filling
 * ProjectionMath forward and inverse records from the stored parameters and from the ellipsoid of
 * the ProjectionModel given to setSystem. The forward path first converts the input through the
 * model's toOffset, while the inverse path passes grid values straight to ProjectionMath.inverse.
 * setParams and reset save the parameters through loadParams, and readParams rebuilds them from
 * six stored strings. Projection methods zero their output and return false when no model is
 * reachable.
 */
package geodesy2;

import static java.lang.Math.cos;

import java.lang.ref.WeakReference;

import app.db.ProjectionQueries;
import app.files.GeoMath;
import app.files.GeodeticPoint;
import app.files.LatLon;
import app.files.Point2D;
import app.files.Point3D;
import app.files.SqliteHelper;
import app.survey.Ratios;
import com.bratania.stxrefsys.ProjectionType;
import util.CoordOriginWriter;

/**
 * Transverse Mercator with southern set to true on every forward and inverse call. Parameters live
 * in a ProjectionParams7, and getParams and setParams go through copy().
 */
public class TransverseMercatorProjection extends AbstractTransform implements
        ParamsTransform {
	private WeakReference<SqliteHelper> paramsRef;
	private WeakReference<ProjectionRegistry> dataRef;
	private WeakReference<ProjectionModel> projectionRef;

	/**
	 * setParams, reset and readParams each store a new object and getParams hands out copies, so
	 * edits to a returned value reach this projection only through setParams.
	 */
	protected ProjectionParams7 params;

	public TransverseMercatorProjection(ProjectionContext context) {
		super(context);
		dataRef = new WeakReference<>(context.getSourceCache());
		paramsRef = new WeakReference<>(context.getEllipsoidSource());
		params = new ProjectionParams7();
		projectionRef = null;
	}

	// convert input geodetic to output grid coordinates
	// returns: true if successful
	@Override
	public boolean transformPoint(Point3D geo, Point2D grid) {
		boolean isSuccess = false;
		ProjectionModel mSystem = getProjectionRef();

		if (mSystem != null) {
			GeodeticPoint point = new GeodeticPoint();
			// A false result from the model's conversion skips projection and leaves the grid
			// zeroed.
			isSuccess = mSystem.toOffset(geo, point);

			if (isSuccess) {
				isSuccess = false;
				mSystem = getProjectionRef();
				if (mSystem != null) {
					ProjectionParams7 params = getParams();
					ProjectionMath.ForwardPoint input = new ProjectionMath.ForwardPoint();
					input.ellipsoid = mSystem.getEllipsoid();
					input.originLatitude = params.originLatitude;
					input.originLongitude = params.originLongitude;
					input.southern = true;
					input.falseEasting = params.falseEasting;
					input.falseNorthing = params.falseNorthing;
					input.scale = params.scaleFactor;

					input.latitude = point.latitude;
					input.longitude = point.longitude;

					ProjectionMath.forward(input);
					grid.xCoord = input.easting;
					grid.yCoord = input.northing;

					isSuccess = true;
				}

				if (!isSuccess) {
					grid.setZero();
				}
			}
		}

		if (!isSuccess) {
			grid.setZero();
		}

		return isSuccess;
	}

	// convert input grid to output geodetic coordinates
	// return: true if successful
	@Override
	public boolean transformCoords(Point2D grid, LatLon geo) {
		ProjectionParams7 params = getParams();
		// Starts true and only a missing model makes it false; the inverse result is not checked,
		// so any grid values reachable by a model return true.
		boolean isSuccess = true;

		ProjectionModel mSystem = getProjectionRef();
		if (mSystem != null) {
			ProjectionMath.InversePoint point = new ProjectionMath.InversePoint();

			// with ellipsoid parameters
			point.ellipsoid = mSystem.getEllipsoid();

			point.originLatitude = params.originLatitude;
			point.originLongitude = params.originLongitude;
			point.southern = true;
			point.falseNorthing = params.falseNorthing;
			point.falseEasting = params.falseEasting;
			point.scale = params.scaleFactor;

			point.easting = grid.xCoord;
			point.northing = grid.yCoord;

			ProjectionMath.inverse(point);

			geo.latitude = point.latitude;
			geo.longitude = point.longitude;

		} else {
			isSuccess = false;
		}

		if (!isSuccess) {
			geo.setZero();
		}

		return isSuccess;
	}

	// look up a string by id
	@Override
	public String translate(String id) {
		ProjectionRegistry reg = dataRef.get();
		return reg == null ? id : reg.lookupString(id);
	}

	@Override
	public ProjectionParams7 getParams() {
		return params.copy();
	}

	@Override
	public boolean reset() {
		projectionRef = null;
		// Both the model reference and the parameters go back to defaults, and those defaults are
		// then saved by loadParams.
		params = new ProjectionParams7();
		params = params.copy();

		return loadParams();
	}

	// returns: the reference system method for Transverse Mercator south orientated
	@Override
	public ProjectionType getMethod() {
		return ProjectionType.rs_proj_TM_SO;
	}

	// put operation parameters into the database
	// returns: true if successful
	@Override
	protected boolean loadParams() {
		// Resolved or undefined transforms report success without writing anything.
		if (resolved) return true;
		if (isUndefined()) return true;

		int refId;
		SqliteHelper db = paramsRef.get();

		ProjectionParams7 par = getParams();
		// The order here (easting, northing, origin latitude, origin longitude, scale, zone width)
		// must match the indexes readParams parses.
		String[] params = new String[6];
		params[0] = String.valueOf(par.falseEasting);
		params[1] = String.valueOf(par.falseNorthing);
		params[2] = String.valueOf(par.originLatitude);
		params[3] = String.valueOf(par.originLongitude);
		params[4] = String.valueOf(par.scaleFactor);
		params[5] = String.valueOf(par.zoneWidth);

		refId = getTransformId();
		// An existing id must be saved under the same record number, otherwise false; an id below
		// zero creates a new record whose number becomes the transform id.
		if (refId >= 0) {
			int recno = ProjectionQueries.saveProjection(db, refId, this, params);
			if (refId != recno) {
				return false;
			}
		} else {
			int newId = ProjectionQueries.saveProjection(db, -1, this, params);
			if (newId >= 0) {
				setTransformId(newId);
			} else {
				return false;
			}
		}

		return true;
	}

	// compute scale values between the "from" and "to" points
	// returns: true if successful
	@Override
	public boolean computeParams(LatLon from, LatLon to, double[] scaleM_ppm, double[] conv_dms, double[] scaleArea) {
		ProjectionParams7 params = getParams();
		ProjectionModel mSystem = getProjectionRef();

		double factor, lat, scaleFactor = 1.0;
		boolean isSuccess = false;

		if (mSystem != null) {
			ProjectionMath.ForwardPoint point = new ProjectionMath.ForwardPoint();
			point.ellipsoid = mSystem.getEllipsoid();
			point.originLatitude = params.originLatitude;
			point.originLongitude = params.originLongitude;
			point.southern = true;
			point.falseEasting = params.falseEasting;
			point.falseNorthing = params.falseNorthing;
			point.scale = params.scaleFactor;

			point.latitude = from.latitude;
			point.longitude = from.longitude;
			ProjectionMath.forward(point);
			// Point scale factor at the start point, kept for the area average below.
			scaleFactor = point.scaleFactor;
			Point2D start = new Point2D(point.easting, point.northing);

			Point2D end;
			// This is a reference comparison: only passing the same object for both ends takes the
			// single-point branch, and distinct objects with equal coordinates are still projected
			// twice.
			if (from != to) {
				point.latitude = to.latitude;
				point.longitude = to.longitude;

				ProjectionMath.forward(point);
				factor = point.scaleFactor;
				end = new Point2D(point.easting, point.northing);
			} else {
				factor = scaleFactor;
				end = start;
			}

			lat = (from.latitude + to.latitude) * 0.5;

			double[] meridian = new double[1];
			double[] parallel = new double[1];

			isSuccess = mSystem
					.getScaleAndConvergence(lat, scaleM_ppm, meridian, parallel);

			if (isSuccess) {
				// True exactly when from and to were different objects, since end is start only in
				// the single-point case.
				if (start != end) {
					double bearing = GeoMath.bearing(start, end);
					double cosX = cos(bearing);
					double ms = TrigPowerMath.cosPow(lat, 2.0, point.ellipsoid.factor);
					conv_dms[0] = Ratios.scaledRatio(cosX, cosX, ms, 1.0, parallel[0]);

					// mean of end and middle scale factors
					double A = (scaleFactor + factor) * 0.5;
					// With weights 1, 4, 1 and the middle taken as the end mean, the result equals
					// that mean; for example factors 0.9996 and 0.9998 give A 0.9997, sum 5.9982
					// and 0.9997.
					double B = 4.0 * A;
					double sum = B + scaleFactor + factor;

					scaleArea[0] = (sum) / 6.0;

				} else {
					// With one point, the convergence from the forward pass at that point replaces
					// the line bearing, and the area scale is that point's scale factor.
					double vector = cos(point.convergence);
					double ms = TrigPowerMath.cosPow(lat, 2.0, point.ellipsoid.factor);
					double ps = parallel[0];
					double result = Ratios.scaledRatio(vector, vector, ms, 1.0, ps);
					conv_dms[0] = result;
					scaleArea[0] = scaleFactor;
				}
			}
		}

		return isSuccess;
	}

	public ProjectionModel getProjectionRef() {
		if (projectionRef == null)
			return null;
		else
			return projectionRef.get();
	}

	/**
	 * Loads the transform code and, unless it is undefined, parses six stored strings into a fresh
	 * parameter set. With fewer than six strings, the defaults are stored and true is still
	 * returned. A non-numeric string throws NumberFormatException to the caller.
	 */
	protected boolean readParams(int refId) {
		transformId = refId;

		transformCode = ProjectionQueries.getProjectionUid(paramsRef.get(), transformId);

		if (CoordOriginWriter.isInvalid(transformCode)) {
			return false;
		}

		if (isUndefined()) return true;

		SqliteHelper db = paramsRef.get();
		int row = transformId;
		ProjectionParams7 act = new ProjectionParams7();

		String[] params = ProjectionQueries.getProjectionParams(db, row);
		if (params != null && params.length >= 6) {
			act.falseEasting = Double.parseDouble(params[0]);
			act.falseNorthing = Double.parseDouble(params[1]);
			act.originLatitude = Double.parseDouble(params[2]);
			act.originLongitude = Double.parseDouble(params[3]);
			act.scaleFactor = Double.parseDouble(params[4]);
			act.zoneWidth = Double.parseDouble(params[5]);
		}

		this.params = (act);
		return true;
	}

	// reset the validation value
	@Override
	public void setListener(ResettableInt validation) {
		validation.reset();
	}

	@Override
	public boolean setParams(ProjectionParams7 param) {
		// The argument is copied before saving, so later changes to it do not reach this
		// projection.
		params = param.copy();
		return loadParams();
	}

	@Override
	public boolean setSystem(ProjectionModel system) {
		// Always returns true; a null system only clears the reference.
		boolean isSuccess = true;

		if (system == null) {
			projectionRef = null;
		} else {
			projectionRef = new WeakReference<>(system);
		}

		return isSuccess;
	}
}
