/*
 * A map projection transform that keeps five parameters (false easting, false northing, origin
 * latitude, origin longitude, scale factor). It turns geographic points into easting/northing
 * through PositionConverter, using the ellipsoid of a linked ProjectionModel. The model, the
 * registry and the database helper are held only through weak references, so each use fetches them
 * again. A method fails and zeroes its output when the model was never set with setSystem or has
 * been collected. loadParams(int) reads the code and parameters from the database, loadParams()
 * writes them back, and reset installs default values and then saves them.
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

public class RefSysProjection extends AbstractTransform
	implements DatumTransformer
{
	private WeakReference<SqliteHelper> engineRef;
	private WeakReference<ProjectionRegistry> resolverRef;
	private WeakReference<ProjectionModel> sourceRef;
	/**
	 * Replaced as a whole by loadParams(int) and reset; readers in this class go through
	 * getParams.
	 */
	protected ProjectionParams7 params;
	
	/**
	 * Starts with no source model, so the transform methods return false until setSystem supplies
	 * one.
	 */
	public RefSysProjection(ProjectionContext arg)
	{
		super(arg);
		resolverRef = new WeakReference<>(arg.getSourceCache());
		engineRef = new WeakReference<>(arg.getEllipsoidSource());
		params = new ProjectionParams7();
		sourceRef = null;
	}

	/**
	 * Projects both points and asks the source for scale and convergence at their mean latitude.
	 * It writes the resulting ratio to eastOff[0] and 0.0 to northOff[0]; the arrays act as
	 * one-element output parameters. Without a source, or when getScaleAndConvergence fails, it
	 * returns false and leaves both outputs unwritten.
	 */
	@Override
	public boolean computeParams(LatLon startPt, LatLon endPt, double[] el, double[] eastOff, double[] northOff)
	{
		boolean result = false;
		ProjectionParams7 params = getParams();
		ProjectionModel src = getSource();

		if (src != null) {
			// Slots match transformPoint: false easting to easting, false northing to
			// eccentricitySq, origin latitude to latitude, origin longitude to originLat and scale
			// factor to longitude. The point goes into projX (latitude) and projY (longitude).
			PositionConverter.ConversionData conv = new PositionConverter.ConversionData();
			conv.ellipsoid = src.getEllipsoid();
			conv.easting = params.falseEasting;
			conv.eccentricitySq = params.falseNorthing;
			conv.latitude = params.originLatitude;
			conv.originLat = params.originLongitude;
			conv.longitude = params.scaleFactor;
			
			// - compute easting and northing
			conv.projX = startPt.latitude;
			conv.projY = startPt.longitude;
			PositionConverter.convert(conv);
			Point2D s1 = new Point2D(conv.resultEasting, conv.resultNorthing);

			Point2D s2;
			
			// - compute easting and northing
			if (startPt != endPt) {
				conv.projX = endPt.latitude;
				conv.projY = endPt.longitude;
				PositionConverter.convert(conv);
				s2 = new Point2D(conv.resultEasting, conv.resultNorthing);
			}
			else
				s2 = s1;

			// - compute scale ratio
			double scale = (startPt.latitude + endPt.latitude) * 0.5;
			double[] numArr1 = new double[1];
			double[] numArr2 = new double[1];
			// numArr1 and numArr2 receive two outputs; only numArr2, used as the convergence, is
			// read below.
			result = src.getScaleAndConvergence(scale, el, numArr1, numArr2);
			if (result) {
				// True exactly when s2 was computed separately, that is, when startPt and endPt
				// are different objects; the bearing between the projected points is then used.
				if (s1 != s2) {
					double d1 = Math.cos(GeoMath.bearing(s1, s2));
					double lat = scale;
					double e2 = conv.ellipsoid.factor;

					double val1 = TrigPowerMath.cosPow(lat, 2.0, e2);
					double convergence = numArr2[0];
					scale = Ratios.scaledRatio(d1, d1, val1, 1.0, convergence);
					eastOff[0] = scale;
					northOff[0] = 0.0;
				}
				else {
					// For a single point the bearing is taken as zero, so the cosine is 1.0.
					double dCos = Math.cos(0.0);
					double lat = scale;
					double e2 = conv.ellipsoid.factor;

					double val1 = TrigPowerMath.cosPow(lat, 2.0, e2);
					double convergence = numArr2[0];
					scale = Ratios.scaledRatio(dCos, dCos, val1, 1.0, convergence);
					eastOff[0] = scale;
					northOff[0] = 0.0;
				}
			}
		}

		return result;
	}

	public ProjectionParams7 getParams()
	{
		return params.copy();
	}

	/**
	 * Null when setSystem was never called, was called with null, or the model has been collected.
	 */
	public ProjectionModel getSource()
	{
		return sourceRef != null ? sourceRef.get() : null;
	}

	/**
	 * Records the id first, so it stays set even when the lookup then fails. An empty code returns
	 * false; otherwise it returns true. If fewer than five parameter strings come back, the new
	 * params keep the ProjectionParams7 defaults. A string that is not a number throws
	 * NumberFormatException, which is not caught here.
	 */
	protected boolean loadParams(int transformId)
	{
		this.transformId = transformId;
		SqliteHelper engine = engineRef.get();
		transformCode = ProjectionQueries.getProjectionUid(engine, this.transformId);
		if (CoordOriginWriter.isNullOrEmpty(transformCode))
			return false;
		
		if (!isUndefined()) {
			ProjectionParams7 params = new ProjectionParams7();
			String[] strings = ProjectionQueries.getProjectionParams(engine, this.transformId);
			if (strings != null && strings.length >= 5) {
				params.falseEasting = Double.parseDouble(strings[0]);
				params.falseNorthing = Double.parseDouble(strings[1]);
				params.originLatitude = Double.parseDouble(strings[2]);
				params.originLongitude = Double.parseDouble(strings[3]);
				params.scaleFactor = Double.parseDouble(strings[4]);
			}

			this.params = params;
		}

		return true;
	}

	/**
	 * Saves the five parameters unless the transform is resolved or undefined; in that case
	 * nothing is written and the result is true. An existing id must come back unchanged from
	 * saveProjection. A negative id means a new record, and the returned id is adopted when it is
	 * zero or more.
	 */
	@Override
	protected boolean loadParams()
	{
		boolean resolved = this.resolved;
		boolean result = true;
		if (resolved != true) {
			if (!isUndefined()) {
				SqliteHelper engine = engineRef.get();
				ProjectionParams7 params = getParams();
				// The order must match the indices loadParams(int) reads: 0 false easting, 1 false
				// northing, 2 origin latitude, 3 origin longitude, 4 scale factor.
				String[] strings = {
					String.valueOf(params.falseEasting),
					String.valueOf(params.falseNorthing),
					String.valueOf(params.originLatitude),
					String.valueOf(params.originLongitude),
					String.valueOf(params.scaleFactor)
				};

				int id = getTransformId();
				if (id >= 0) {
					int savedTransformId = ProjectionQueries.saveProjection(engine, id, this, strings);
					if (savedTransformId != id)
						result = false;
				}
				else {
					id = ProjectionQueries.saveProjection(engine, -1, this, strings);
					if (id >= 0)
						setTransformId(id);
					else
						result = false;
				}
			}
		}

		return result;
	}

	@Override
	public ProjectionType getMethod()
	{
		return ProjectionType.rs_proj_RoussilheStereographic;
	}

	/**
	 * Drops the source link, installs defaults chosen by transformCode and saves them through
	 * loadParams(); a source must be set again before transforming.
	 */
	@Override
	public boolean reset()
	{
		sourceRef = null;

		ProjectionParams7 newParams = new ProjectionParams7();
		// The Lebanon code gets its origin from GeoMath.toDecimal with 34, 12, 0 and N, and with
		// 39, 9, 0 and E, and a scale factor of 0.9995341. Any other code gets zero offsets and
		// origin with scale 1.0.
		if (transformCode.equalsIgnoreCase("SYSTEM.PROJ.LEBANON-RSTEREO")) {
			newParams.falseEasting = 0.0;
			newParams.falseNorthing = 0.0;
			newParams.originLatitude = GeoMath.toDecimal(34.0, 12.0, 0.0, 'N');
			newParams.originLongitude = GeoMath.toDecimal(39.0, 9.0, 0.0, 'E');
			newParams.scaleFactor = 0.9995341;
		}
		else {
			newParams.falseEasting = 0.0;
			newParams.falseNorthing = 0.0;
			newParams.originLatitude = 0.0;
			newParams.originLongitude = 0.0;
			newParams.scaleFactor = 1.0;
		}
		
		params = newParams.copy();
		return loadParams();
	}

	/**
	 * Stores nothing; it resets the given object, which sets its level to 1.
	 */
	@Override
	public void setListener(ResettableInt arg)
	{
		arg.reset();
	}

	/**
	 * Always returns true; a null argument clears the link.
	 */
	@Override
	public boolean setSystem(ProjectionModel arg)
	{
		if (arg == null)
			sourceRef = null;
		else
			sourceRef = new WeakReference<>(arg);
		return true;
	}

	/**
	 * Converts the input to a geodetic point through the source's toOffset, then projects it with
	 * the same parameter slots as computeParams. Easting goes to xCoord and northing to yCoord.
	 * Without a source, or when toOffset fails, the output is zeroed and false is returned.
	 */
	@Override
	public boolean transformPoint(Point3D input, Point2D output)
	{
		boolean result = false;

		ProjectionModel src = getSource();
		if (src != null) {
			GeodeticPoint point = new GeodeticPoint();
			if (src.toOffset(input, point)) {
				// Fetched again because the weak reference may have been cleared during toOffset.
				src = getSource();
				if (src != null) {
					result = true;
					ProjectionParams7 params = getParams();

					PositionConverter.ConversionData conv = new PositionConverter.ConversionData();
					conv.ellipsoid = src.getEllipsoid();
					conv.easting = params.falseEasting;
					conv.eccentricitySq = params.falseNorthing;
					conv.latitude = params.originLatitude;
					conv.originLat = params.originLongitude;
					conv.longitude = params.scaleFactor;
					conv.projX = point.latitude;
					conv.projY = point.longitude;

					PositionConverter.convert(conv);

					double e = conv.resultEasting;
					double n = conv.resultNorthing;

					if (result) {
						output.xCoord = e;
						output.yCoord = n;
					}
				}

				if (!result)
					output.setZero();
			}
		}

		if (!result)
			output.setZero();

		return result;
	}

	@Override
	public String translate(String arg)
	{
		ProjectionRegistry reg = resolverRef.get();
		// A collected registry yields null here, and then the argument is returned unchanged.
		return reg != null ? reg.lookupString(arg) : arg;
	}

	/**
	 * With a source present it returns true and writes 0.0 to both latitude and longitude; without
	 * one it zeroes the output and returns false.
	 */
	@Override
	public boolean transformCoords(Point2D input, LatLon output)
	{
		boolean result = false;

		ProjectionParams7 params = getParams();
		
		ProjectionModel src = getSource();
		if (src != null) {
			EccentricityTerms ellipsoid = src.getEllipsoid();
			double e2 = ellipsoid.factor;
			double e4 = ellipsoid.base;
			
			result = true;

			if (result) {
				output.latitude = 0.0;
				output.longitude = 0.0;
			}
		}

		if (!result)
			output.setZero();

		return result;
	}
}
