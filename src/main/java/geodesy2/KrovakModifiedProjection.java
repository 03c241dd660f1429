/*
 * Converts geodetic coordinates to a modified Krovak grid and back, with north- or south-oriented
 * output chosen by the KrovakOrientation kept in params.data. The forward path first passes the
 * point through the ProjectionModel given to setSystem and then to KrovakCorrectedProjector. The
 * inverse path evaluates the projection formulas inline and iterates the latitude. reset maps the
 * transform code to an orientation and saves it through loadParams, while readParams restores the
 * orientation from the stored row. Projection methods zero their output when no model is
 * reachable.
 */
package geodesy2;

import static java.lang.Math.*;

import java.lang.ref.WeakReference;

import app.db.ProjectionQueries;
import app.files.GeoMath;
import app.files.GeodeticPoint;
import app.files.LatLon;
import app.files.Point2D;
import app.files.Point3D;
import app.files.SqliteHelper;
import app.survey.Ratios;
import app.util.GridConverter;
import androidx.appcompat.app.SinTermSum;
import com.bratania.stxrefsys.ProjectionType;
import util.CoordOriginWriter;
import geo.krovak.KrovakCorrection;
import geo.krovak.KrovakCorrectedProjector;
import geo.krovak.KrovakOrientation;
import numeric.MathUtil;
import survey.network.MatrixHolder;

public class KrovakModifiedProjection extends AbstractTransform
        implements DatumTransformer {
	private final WeakReference<SqliteHelper> paramsRef;
	private final WeakReference<ProjectionRegistry> dataRef;
	/**
	 * Null until setSystem is called and cleared again by reset, so setSystem must follow reset
	 * before any projection succeeds.
	 */
	private WeakReference<ProjectionModel> projectionRef;

	/**
	 * The casts in transformPoint, transformCoords, getMethod, loadParams and setListener assume
	 * data already holds a KrovakOrientation set by reset or readParams.
	 */
	protected final MatrixHolder params;

	public KrovakModifiedProjection(ProjectionContext context) {
		super(context);
		dataRef = new WeakReference<>(context.getSourceCache());
		paramsRef = new WeakReference<>(context.getEllipsoidSource());
		params = new MatrixHolder(4, null);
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
				// The weak reference is read again; if the model has been collected by now, the
				// grid is zeroed and false returned.
				mSystem = getProjectionRef();
				if (mSystem != null) {
					KrovakCorrectedProjector.CorrectedParams cParams = new KrovakCorrectedProjector.CorrectedParams();
					cParams.ellipsoid = mSystem.getEllipsoid();
					cParams.latitude = point.latitude;
					cParams.longitude = point.longitude;
					cParams.orientation = (KrovakOrientation) params.data;

					KrovakCorrectedProjector.project(cParams);
					grid.xCoord = cParams.easting;
					grid.yCoord = cParams.northing;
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
		boolean isSuccess = false;
		ProjectionModel mSystem = getProjectionRef();
		if (mSystem != null) {
			EccentricityTerms E = mSystem.getEllipsoid();

			double x = grid.xCoord;
			double y = grid.yCoord;

			KrovakOrientation orient = (KrovakOrientation) params.data;

			double a = E.base; // major axis of ellipsoid
			double e2 = E.factor; // squared eccentricity of ellipsoid
			double e = sqrt(e2); // eccentricity of ellipsoid

			// fixed projection angles
			double Lo0 = GeoMath.toDecimal(49, 30, 00.00000);
			double Lo0_prime = GeoMath.toDecimal(42, 30, 00.0000);
			double p0 = GeoMath.toDecimal(30, 17, 17.30311);
			double phiS = GeoMath.toDecimal(78, 30, 00.00000);

			// Pre-calculated values
			double n0 = sqrt(1.0 - e2) * a / (1.0 - e2 * pow(sin(Lo0), 2));

			double A = sqrt(1.0 + e2 * pow(cos(Lo0), 4) / (1.0 - e2));
			double t0 = tan(asin(sin(Lo0) / A) / 2.0 + PI / 4.0);

			double g0 = pow(SinTermSum.sinTimesPlus(Lo0, e, 1.0) / (1.0 - sin(Lo0) * e), e * A / 2.0)
					* t0 / pow(tan(Lo0 / 2.0 + PI / 4.0), A);

			double n = sin(phiS);

			double f02 = 0.9999;

			double ro0 = n0 * f02 / tan(phiS);

			// Both offsets are zero, so the shifts below leave x and y unchanged.
			double srtt0 = 0.0;
			double kt0 = 0.0;

			double lambda = GeoMath.toDecimal(17, 40, 00.00000);

			// Change sign of x & y for this orientation
			if (orient.ordinal() == 3) {
				y = -y;
				x = -x;
			}
			x -= srtt0;
			y -= kt0;

			double Ud = KrovakCorrection.deltaEasting(x, y);
			double Vd = KrovakCorrection.deltaNorthing(x, y);

			// The axes cross over here: Un is built from y and Vn from x, each with its correction
			// delta added.
			double Un = y + Ud;
			double Vn = x + Vd;

			double rad = MathUtil.calcRadius(Vn, Vn, Un * Un);
			double eps = atan2(Vn, Un);
			// Dividing the polar angle by sin(phiS), the cone constant n, undoes the angle scaling
			// of the conic step.
			eps = eps / sin(phiS);

			// theta is (ro0 / rad) raised to 1/n, the ratio the conformal latitude u is recovered
			// from.
			double theta = pow(ro0 / rad, 1.0 / n);

			double u = (atan(tan(phiS / 2.0 + PI / 4.0) * theta) - PI / 4.0) * 2.0;
			double phip = asin(sin(u) * cos(p0) - cos(eps) * (cos(u) * sin(p0))); // initial value of latitude
			double dv = asin(sin(eps) * cos(u) / cos(phip));

			// iterate the latitude until it converges
			double C = pow(g0, -1.0 / A)
					* pow(tan(phip / 2.0 + PI / 4.0), 1.0 / A);
			double phi = phip;

			// There is no iteration limit. The loop exits when successive latitudes differ by
			// less than 1e-10, or fails when the latitude is not a number.
			while (true) {
				double phi_prim = (atan(
						pow(SinTermSum.sinTimesPlus(phi, e, 1.0) / (1.0 - sin(phi) * e), e / 2.0)
								* C) - PI / 4.0) * 2.0;
				if (Double.isNaN(phi_prim)) {
					break;
				}
				if (abs(phi_prim - phi) < 0.0000000001) {
					geo.latitude = phi_prim;
					// Longitude comes from the cone angle dv divided by A, taken from Lo0_prime
					// and then shifted by the fixed lambda.
					geo.longitude = Lo0_prime - dv / A - lambda;

					isSuccess = true;
					break;
				}

				phi = phi_prim;
			}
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
		// When the registry has been collected, the id itself is returned untranslated.
		return reg == null ? id : reg.lookupString(id);
	}

	@Override
	public boolean reset() {
		// Clearing the model means setSystem must be called again before the next projection.
		projectionRef = null;
		String id = transformCode;
		MatrixHolder params = new MatrixHolder(4, null);

		switch (id) {
		case "SYSTEM.PROJ.CZECHREP-KROVAKMODIFIEDFERRO-NO":
			KrovakOrientation no = KrovakOrientation.KrovakModifiedNorthOrientated;
			params.data = (no);
			break;
		case "SYSTEM.PROJ.CZECHREP-KROVAKMODIFIEDFERRO-SO":
			KrovakOrientation so = KrovakOrientation.KrovakModifiedSouthOrientated;
			params.data = (so);
			break;
		default:
			break;
		}

		// The local holder is always a new object, so this branch always runs and copies the local
		// data into the field, including when the code matched neither case.
		if (params != this.params) {
			this.params.data = (KrovakOrientation) params.data;
		}

		return loadParams();
	}

	// returns: the reference system method for the orientation
	@Override
	public ProjectionType getMethod() {
		// Ordinal 3 gives the north-oriented method; every other ordinal gives the south-oriented
		// one.
		return ((KrovakOrientation) params.data).ordinal() != 3 ? ProjectionType.rs_proj_CZKROVAKMODIFIEDFERRO_SO : ProjectionType.rs_proj_CZKROVAKMODIFIEDFERRO_NO;
	}

	// put operation parameters into the database
	// returns: true if successful
	@Override
	protected boolean loadParams() {
		// Resolved or undefined transforms report success without writing anything.
		if (resolved) return true;
		if (isUndefined()) return true;

		SqliteHelper db = paramsRef.get();

		MatrixHolder par = getParams();
		// Only the orientation's value is stored, as one string; readParams parses it back with
		// fromValue.
		String[] params = new String[]{String.valueOf(((KrovakOrientation)par.data).getValue())};

		int refId = getTransformId();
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
		LatLon pt0, pt1;
		double lat;
		boolean isSuccess = false;

		MatrixHolder params = this.params;
		ProjectionModel mSystem = getProjectionRef();

		if (mSystem != null) {
			pt0 = from;
			pt1 = to;

			double startX, startY, endX, endY;
			KrovakCorrectedProjector.CorrectedParams cParams = new KrovakCorrectedProjector.CorrectedParams();

			cParams.ellipsoid = mSystem.getEllipsoid();
			cParams.orientation = (KrovakOrientation) params.data;
			cParams.latitude = pt0.latitude;
			cParams.longitude = pt0.longitude;

			KrovakCorrectedProjector.project(cParams);

			startX = cParams.easting;
			startY = cParams.northing;

			cParams.latitude = pt1.latitude;
			cParams.longitude = pt1.longitude;

			KrovakCorrectedProjector.project(cParams);

			endX = cParams.easting;
			endY = cParams.northing;

			// Scale and convergence are taken at the mean latitude of the two points, not at
			// either end.
			lat = (pt0.latitude + pt1.latitude) * 0.5;

			double[] meridian = new double[1];
			double[] parallel = new double[1];

			isSuccess = mSystem
					.getScaleAndConvergence(lat, scaleM_ppm, meridian, parallel);

			if (isSuccess) {
				double dx = endX - startX;
				double dy = endY - startY;

				double vector = 0.0;
				// A purely vertical line gets angle 0 when dy is zero or positive and PI when dy
				// is negative, so cos gives 1 or -1; for example dx 0, dy -5 gives -1.
				if (dx == 0.0) {
					if (dy < 0.0) {
						vector = PI;
					}
				} else {
					double r = atan2(dy, dx);
					vector = GeoMath.compassToMath(r);
				}

				vector = cos(vector);

				double ms = TrigPowerMath.cosPow(lat, 2.0, cParams.ellipsoid.factor);
				double ps = parallel[0];
				conv_dms[0] = Ratios.scaledRatio(vector, vector, ms, 1.0, ps);
				// The grid scale uses the fixed factor 0.9999 with the model's ppm scale and the
				// two eastings.
				scaleArea[0] = GridConverter.gridScale(0.9999, scaleM_ppm[0], startX, endX);
			}
		}

		return isSuccess;
	}

	/**
	 * Returns the field itself, so changing its data changes this projection's orientation
	 * directly.
	 */
	public MatrixHolder getParams() {
		return this.params;
	}

	public ProjectionModel getProjectionRef() {
		if (projectionRef == null)
			return null;
		else
			return projectionRef.get();
	}

	/**
	 * Loads the transform code for refId and, unless it is undefined, parses the first stored
	 * parameter into the orientation. It returns false for an invalid code or an empty parameter
	 * row, leaving the orientation unchanged. A non-numeric value throws NumberFormatException to
	 * the caller.
	 */
	protected boolean readParams(int refId) {
		transformId = refId;
		this.transformCode = ProjectionQueries.getProjectionUid(paramsRef.get(), transformId);

		if (CoordOriginWriter.isInvalid(transformCode)) {
			return false;
		}

		if (isUndefined()) return true;

		SqliteHelper db = paramsRef.get();
		int row = transformId;
		MatrixHolder result = this.params;

		String[] params = ProjectionQueries.getProjectionParams(db, row);

		boolean isBound = params != null && params.length >= 1;

		if (isBound) {
			KrovakOrientation orient = KrovakOrientation.fromValue(Integer.parseInt(params[0]));
			result.data = (orient);
		}

		return isBound;
	}

	// set the validation level for the orientation
	@Override
	public void setListener(ResettableInt validation) {
		// Ordinals 0 and 2 set level 3, ordinals 1 and 3 set level 2, and any other ordinal leaves
		// the level as it was.
		int ordinal = ((KrovakOrientation) params.data).ordinal();
		switch (ordinal) {
			case 0:
			case 2:
				validation.level = 3;
				break;
			case 1:
			case 3:
				validation.level = 2;
				break;
			default:
				break;
		}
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
