/*
 * Runs forward and inverse point transforms through ProjectionMath, using a stored parameter set
 * and the ellipsoid of a ProjectionModel attached with setSystem. The parameters live in
 * projParams: matches and reset replace them and then write them to the database through
 * loadParams, while selectGridIndex reads them back from the database by id. The registry,
 * database helper and model are all held through weak references, so any of them may be collected.
 * When the model is absent, transformPoint, transformCoords and computeParams return false. Since
 * reset drops the model, setSystem must be called again after it.
 */
package geodesy2;

import app.survey.Ratios;
import com.bratania.stxrefsys.ProjectionType;
import app.db.ProjectionQueries;
import app.files.GeoMath;
import app.files.GeodeticPoint;
import app.files.LatLon;
import app.files.Point2D;
import app.files.Point3D;
import app.files.SqliteHelper;
import java.lang.ref.WeakReference;
import util.CoordOriginWriter;

public class ProjectedRefSys extends AbstractTransform implements RenderStateSource
{
	/**
	 * Used only by translate, which returns the key unchanged once the registry is collected.
	 */
	private WeakReference<ProjectionRegistry> registry;
	/**
	 * Whatever dbRef.get() yields, including null after collection, is handed on as is to
	 * ProjectionQueries.
	 */
	private WeakReference<SqliteHelper> dbRef;

	/**
	 * The transforms read these fields crosswise. originLatitude and originLongitude feed the
	 * false easting and northing. falseEasting and falseNorthing feed the origin latitude and
	 * longitude. For example, reset puts 1500000.0 in originLatitude and the 9 E angle in
	 * falseNorthing.
	 */
	protected ProjectionParams7 projParams;

	/**
	 * Null until setSystem attaches a model; reset sets it back to null.
	 */
	private WeakReference<ProjectionModel> modelRef;

	public ProjectedRefSys(ProjectionContext context)
	{
		super(context);

		this.registry = new WeakReference<ProjectionRegistry>(context.getSourceCache());
		this.dbRef = new WeakReference<SqliteHelper>(context.getEllipsoidSource());

		this.projParams = new ProjectionParams7();
		this.modelRef = null;
	}

	@Override
	public boolean matches(ProjectionParams7 projParams)
	{
		// Replaces the current parameters before loadParams runs, so the stored row reflects them.
		// The result of loadParams becomes the result here.
		this.projParams = projParams.copy();

		return loadParams(); //update db and returns 'available' status
	}

	@Override
	public boolean transformPoint(Point3D gridPt, Point2D projPt)
	{
		boolean ok = false;

		ProjectionModel model = getTransform();
		if (model != null)
		{
			GeodeticPoint geodPt = new GeodeticPoint();

			// The grid point is first turned into latitude and longitude by the model; if that
			// fails, projPt ends at zero and false is returned.
			ok = model.toOffset(gridPt, geodPt);
			if (ok)
            {
				ok = false;
				// The model is fetched again because the weak reference may have been cleared
				// during toOffset; if it was, the result is false.
				model = getTransform();
				if (model != null)
				{
					ProjectionParams7 origSys = snapshot();

					//uses ellipsoid, 'scale' from parent and params
					ProjectionMath.ForwardPoint projPoint = new ProjectionMath.ForwardPoint();
					projPoint.ellipsoid = model.getEllipsoid();

					// The offsets and origin are swapped between fields as described on
					// projParams, and the southern flag is always false.
					projPoint.originLatitude	= origSys.falseEasting;
					projPoint.originLongitude	= origSys.falseNorthing;
					projPoint.southern			= false;
					projPoint.falseEasting		= origSys.originLatitude;
					projPoint.falseNorthing		= origSys.originLongitude;
					projPoint.scale				= origSys.scaleFactor;
					projPoint.latitude			= geodPt.latitude;
					projPoint.longitude			= geodPt.longitude;

					// Fills easting and northing from the latitude, longitude, ellipsoid and
					// parameters set above.
					ProjectionMath.forward(projPoint);

					Point2D tempPt = new Point2D(projPoint.easting, projPoint.northing);
					projPt.xCoord = tempPt.xCoord;
					projPt.yCoord = tempPt.yCoord;

					ok = true;
				}

				if (!ok)
				{
                    projPt.setZero();
				}
			}
		}

		// Every failure path zeroes projPt, so no partial coordinates are left in it.
		if (!ok)
		{
            projPt.setZero();
		}

		return ok;
	}

	@Override
	public boolean transformCoords(Point2D projPt, LatLon geodPt)
	{
		boolean ok = false;

		// Same crosswise field mapping as transformPoint. The result is true whenever a model is
		// present, since the inverse call reports no failure here.
		ProjectionParams7 origSys = snapshot();
		ProjectionModel model = getTransform();
		if (model != null)
		{
			ProjectionMath.InversePoint geodPoint = new ProjectionMath.InversePoint();
			geodPoint.ellipsoid = model.getEllipsoid(); //uses ellipsoid and 'scale' from parent and params

			geodPoint.originLatitude	= origSys.falseEasting;
			geodPoint.originLongitude	= origSys.falseNorthing;
			geodPoint.southern			= false;
			geodPoint.falseEasting		= origSys.originLatitude;
			geodPoint.falseNorthing		= origSys.originLongitude;
			geodPoint.scale				= origSys.scaleFactor;

            geodPoint.easting			= projPt.xCoord;
            geodPoint.northing			= projPt.yCoord;

			ProjectionMath.inverse(geodPoint);

            geodPt.latitude = geodPoint.latitude;
            geodPt.longitude = geodPoint.longitude;

			ok = true;
		}

		if (!ok)
		{
            geodPt.setZero();
		}

		return ok;
	}

    @Override
    public String translate(String key)
    {
        // The registry may have been collected, in which case the key itself is returned.
        ProjectionRegistry reg = registry.get();
        return (reg != null) ? reg.lookupString(key) : key;
    }

	@Override
	public ProjectionParams7 snapshot()
	{
		// The transforms read parameters through this method rather than through the field.
		return projParams.copy();
	}

	@Override
	public boolean reset()
	{
		// Drops the attached model, so the transforms return false until setSystem supplies a new
		// one.
		modelRef = null;

		// transformCode must be non-null here, or equalsIgnoreCase throws NullPointerException.
		String uid = this.transformCode;
		ProjectionParams7 projSys = new ProjectionParams7();

		// Codes are matched case-insensitively, and each branch fills the six parameters in the
		// crosswise layout. For example, POLAND-XY2000Z5 gives offset 5500000.0, an origin angle
		// from 15 E, scale 0.999923 and zone width 3.0.
		if (uid.equalsIgnoreCase("SYSTEM.PROJ.ITALY-GBZONEW"))
		{
			projSys.originLatitude = 1500000.0;
			projSys.originLongitude = 0.0;
			projSys.falseEasting = 0.0;
			projSys.falseNorthing = GeoMath.toDecimal(9, 0, 0, 'E');
			projSys.scaleFactor = 0.9996;
			projSys.zoneWidth = 6.0;
		}
		else if (uid.equalsIgnoreCase("SYSTEM.PROJ.ITALY-GBZONEE"))
		{
			projSys.originLatitude = 2520000.0;
			projSys.originLongitude = 0.0;
			projSys.falseEasting = 0.0;
			projSys.falseNorthing = GeoMath.toDecimal(15, 0, 0, 'E');
			projSys.scaleFactor = 0.9996;
			projSys.zoneWidth = 6.0;
		}
		else if (uid.equalsIgnoreCase("SYSTEM.PROJ.CROATIA-HTRS96TM"))
		{
			projSys.originLatitude = 500000.0;
			projSys.originLongitude = 0.0;
			projSys.falseEasting = 0.0;
			projSys.falseNorthing = GeoMath.toDecimal(16, 30, 0, 'E');
			projSys.scaleFactor = 0.9999;
			projSys.zoneWidth = 6.0;
		}
		else if (uid.equalsIgnoreCase("SYSTEM.PROJ.CROATIA-MGIBZONE5"))
		{
			projSys.originLatitude = 5500000.0;
			projSys.originLongitude = 0.0;
			projSys.falseEasting = 0.0;
			projSys.falseNorthing = GeoMath.toDecimal(15, 0, 0, 'E');
			projSys.scaleFactor = 0.9999;
			projSys.zoneWidth = 6.0;
		}
		else if (uid.equalsIgnoreCase("SYSTEM.PROJ.CROATIA-MGIBZONE6"))
		{
			projSys.originLatitude = 6500000.0;
			projSys.originLongitude = 0.0;
			projSys.falseEasting = 0.0;
			projSys.falseNorthing = GeoMath.toDecimal(18, 0, 0, 'E');
			projSys.scaleFactor = 0.9999;
			projSys.zoneWidth = 6.0;
		}
		else if (uid.equalsIgnoreCase("SYSTEM.PROJ.CROATIA-MGIBZONE7"))
		{
			projSys.originLatitude = 7500000.0;
			projSys.originLongitude = 0.0;
			projSys.falseEasting = 0.0;
			projSys.falseNorthing = GeoMath.toDecimal(21, 0, 0, 'E');
			projSys.scaleFactor = 0.9999;
			projSys.zoneWidth = 6.0;
		}
		else if (uid.equalsIgnoreCase("SYSTEM.PROJ.POLAND-XY2000Z5"))
		{
			projSys.originLatitude = 5500000.0;
			projSys.originLongitude = 0.0;
			projSys.falseEasting = 0.0;
			projSys.falseNorthing = GeoMath.toDecimal(15, 0, 0, 'E');
			projSys.scaleFactor = 0.999923;
			projSys.zoneWidth = 3.0;
		}
		else if (uid.equalsIgnoreCase("SYSTEM.PROJ.POLAND-XY2000Z6"))
		{
			projSys.originLatitude = 6500000.0;
			projSys.originLongitude = 0.0;
			projSys.falseEasting = 0.0;
			projSys.falseNorthing = GeoMath.toDecimal(18, 0, 0, 'E');
			projSys.scaleFactor = 0.999923;
			projSys.zoneWidth = 3.0;
		}
		else if (uid.equalsIgnoreCase("SYSTEM.PROJ.POLAND-XY2000Z7"))
		{
			projSys.originLatitude = 7500000.0;
			projSys.originLongitude = 0.0;
			projSys.falseEasting = 0.0;
			projSys.falseNorthing = GeoMath.toDecimal(21, 0, 0, 'E');
			projSys.scaleFactor = 0.999923;
			projSys.zoneWidth = 3.0;
		}
		else if (uid.equalsIgnoreCase("SYSTEM.PROJ.POLAND-XY2000Z8"))
		{
			projSys.originLatitude = 8500000.0;
			projSys.originLongitude = 0.0;
			projSys.falseEasting = 0.0;
			projSys.falseNorthing = GeoMath.toDecimal(24, 0, 0, 'E');
			projSys.scaleFactor = 0.999923;
			projSys.zoneWidth = 3.0;
		}
		else if (uid.equalsIgnoreCase("SYSTEM.PROJ.GREECE-HTRS2007"))
		{
			projSys.originLatitude = 500000.0;
			projSys.originLongitude = -2000000.0;
			projSys.falseEasting = 0.0;
			projSys.falseNorthing = GeoMath.toDecimal(24, 0, 0, 'E');
			projSys.scaleFactor = 0.9996;
			projSys.zoneWidth = 12.0;
		}
		else if (uid.equalsIgnoreCase("SYSTEM.PROJ.GREECE-HTRS2007-KSTLLRZ"))
		{
			projSys.originLatitude = 500000.0;
			projSys.originLongitude = -2000000.0;
			projSys.falseEasting = 0.0;
			projSys.falseNorthing = GeoMath.toDecimal(30, 0, 0, 'E');
			projSys.scaleFactor = 1.0;
			projSys.zoneWidth = 1.0;
		}
		else if (uid.equalsIgnoreCase("SYSTEM.PROJ.GREECE-GGRS1987"))
		{
			projSys.originLatitude = 500000.0;
			projSys.originLongitude = 0.0;
			projSys.falseEasting = 0.0;
			projSys.falseNorthing = GeoMath.toDecimal(24, 0, 0, 'E');
			projSys.scaleFactor = 0.9996;
			projSys.zoneWidth = 12.0;
		}
		else if (uid.equalsIgnoreCase("SYSTEM.PROJ.GREECE-GGRS1987-KSTLLRZ"))
		{
			projSys.originLatitude = 500000.0;
			projSys.originLongitude = 0.0;
			projSys.falseEasting = 0.0;
			projSys.falseNorthing = GeoMath.toDecimal(27, 0, 0, 'E');
			projSys.scaleFactor = 0.9996;
			projSys.zoneWidth = 1.0;
		}
		else if (uid.equalsIgnoreCase("SYSTEM.PROJ.GREATBRITAIN-ETRS89-OSGB36-NTV2GRID"))
		{
			projSys.originLatitude = 400000.0;
			projSys.originLongitude = -100000.0;
			projSys.falseEasting = GeoMath.toDecimal(49, 0, 0, 'N');
			projSys.falseNorthing = GeoMath.toDecimal(2, 0, 0, 'W');
			projSys.scaleFactor = 0.9996012717;
			projSys.zoneWidth = 6.0;
		}
		else
		{
			// Any unknown code gets zero offsets, a zero origin and scale 1.0.
			projSys.originLatitude = 0.0;
			projSys.originLongitude = 0.0;
			projSys.falseEasting = 0.0;
			projSys.falseNorthing = 0.0;
			projSys.scaleFactor = 1.0;
			projSys.zoneWidth = 6.0;
		}

		// Persists the chosen parameters through matches, whose status is returned.
		return matches(projSys);
	}

	@Override
	public ProjectionType getMethod()
	{
		// Fixed, whatever the parameters hold.
		return ProjectionType.rs_proj_TM;
	}

	/**
	 * Stores the current projection parameters in the database, registering a new entry when no id is assigned yet.
	 * @return true if already resolved, undefined or successfully stored
	 */
	@Override
	protected boolean loadParams()
	{
		// An already resolved system is not written again.
		boolean success = resolved;
		if (!success)
		{
			if (isUndefined())
			{
				success = true;
			}
			else
			{
				SqliteHelper dbHelper = this.dbRef.get();
				ProjectionParams7 projParams = snapshot();

				// The order of these six values must match the indices 0 to 5 that selectGridIndex
				// reads back.
				String[] newParams = {	String.valueOf(projParams.originLatitude), String.valueOf(projParams.originLongitude),
										String.valueOf(projParams.falseEasting), String.valueOf(projParams.falseNorthing),
										String.valueOf(projParams.scaleFactor), String.valueOf(projParams.zoneWidth) };

				int gridNdx = getTransformId();
				// With an existing id, the update counts as successful only if the query returns
				// that same id.
				if (gridNdx >= 0)
				{
					success = (ProjectionQueries.saveProjection(dbHelper, gridNdx, this, newParams) == gridNdx);
				}
				else
				{
					// Passing -1 asks for a new row. A negative result leaves the id unset and
					// success false.
					gridNdx = ProjectionQueries.saveProjection(dbHelper, -1, this, newParams);
					if (gridNdx >= 0)
					{
						setTransformId(gridNdx);
						success = true;
					}
				}
			}
		}

		return success;
	}

	@Override
	public boolean computeParams(LatLon p1, LatLon p2, double[] majorScale, double[] minorScale, double[] vecCurvature)
	{
		boolean ok = false;

		ProjectionParams7 projParam = snapshot();
		ProjectionModel model = getTransform();
		if (model != null)
		{
			ProjectionMath.ForwardPoint projPoint = new ProjectionMath.ForwardPoint();
			projPoint.ellipsoid = model.getEllipsoid(); //uses ellipsoid from parent
			projPoint.originLatitude = projParam.falseEasting;
			projPoint.originLongitude = projParam.falseNorthing;
			projPoint.southern = false;
			projPoint.falseEasting = projParam.originLatitude;
			projPoint.falseNorthing = projParam.originLongitude;
			projPoint.scale = projParam.scaleFactor;
			projPoint.latitude = p1.latitude;
			projPoint.longitude = p1.longitude;

			ProjectionMath.forward(projPoint); //side-effect: sets projPoint.scaleFactor

			double eScale = projPoint.scaleFactor;
			Point2D ep1 = new Point2D(projPoint.easting, projPoint.northing);

			double nScale;
			Point2D ep2;

			// This is a reference comparison. Only the same object skips the second projection;
			// equal but distinct points are projected twice.
			if (p1 != p2)
			{
				projPoint.latitude = p2.latitude;
				projPoint.longitude = p2.longitude;

				ProjectionMath.forward(projPoint);

				nScale = projPoint.scaleFactor;
				ep2 = new Point2D(projPoint.easting, projPoint.northing);
			}
			else
			{
				nScale = eScale;
				ep2 = ep1;
			}

			// complete scale factors based on projection coefficients
			double lat = 0.5 * (p1.latitude + p2.latitude);
			double[] eScaleFactor = new double[1], azConvergence = new double[1];

			// If the model reports failure, minorScale and vecCurvature are left untouched and
			// false is returned.
			ok = model.getScaleAndConvergence(lat, majorScale, eScaleFactor, azConvergence);
			if (ok)
			{
				// Also a reference comparison, and true unless the same-point branch set ep2 to
				// ep1.
				if (ep1 != ep2)
				{
					double headingf = Math.cos(GeoMath.bearing(ep1, ep2));

					minorScale[0] = Ratios.scaledRatio(headingf, headingf,
							                TrigPowerMath.cosPow(lat, 2.0, projPoint.ellipsoid.factor), 1.0, azConvergence[0]);

					// use Simpson Rule for scale factor over line
					vecCurvature[0] = ((eScale + nScale) * 4.0 * 0.5 + eScale + nScale) / 6.0;
				}
				else
				{
					// A single point has no bearing, so the convergence angle from the last
					// forward call is used instead.
					double headingf = Math.cos(projPoint.convergence);

					minorScale[0] = Ratios.scaledRatio(headingf, headingf,
							                TrigPowerMath.cosPow(lat, 2.0, projPoint.ellipsoid.factor), 1.0, azConvergence[0]);
					vecCurvature[0] = eScale;
				}
			}
		}

		return ok;
	}


	public ProjectionModel getTransform()
	{
		// Null when no model is attached or the attached one has been collected.
		return (modelRef != null) ? modelRef.get() : null;
	}

	/**
	 * Switches to the given database id and reads its code. It returns false when the code is
	 * unset, though transformId is already changed by then. Parameters load only for a defined
	 * system. If fewer than six values come back, all-default parameters are used, and malformed
	 * numbers throw NumberFormatException. Nothing is written back, and the attached model is
	 * kept.
	 */
	protected boolean selectGridIndex(int gridNdx)
	{
		boolean success = true;

		//change the grid of this system
		this.transformId = gridNdx;
		this.transformCode = ProjectionQueries.getProjectionUid(dbRef.get(), this.transformId);

		if (CoordOriginWriter.isUnset(this.transformCode))
		{
			success = false;
		}
		else
		{
			if (!isUndefined())
			{
				SqliteHelper dbHelper = this.dbRef.get();
				int gNdx = this.transformId;

				//retrieve and cache projection params
				ProjectionParams7 projParams = new ProjectionParams7();
				String[] cursor = ProjectionQueries.getProjectionParams(dbHelper, gNdx);
				if ((cursor != null) && (cursor.length >= 6))
				{
					projParams.originLatitude = Double.parseDouble(cursor[0]);
					projParams.originLongitude = Double.parseDouble(cursor[1]);
					projParams.falseEasting = Double.parseDouble(cursor[2]);
					projParams.falseNorthing = Double.parseDouble(cursor[3]);
					projParams.scaleFactor = Double.parseDouble(cursor[4]);
					projParams.zoneWidth = Double.parseDouble(cursor[5]);
				}

				this.projParams = projParams;
			}
		}

		return success;
	}

	@Override
	public void setListener(ResettableInt resListener)
	{
		// The listener is reset at once and not kept.
		resListener.reset();
	}

    @Override
    public boolean setSystem(ProjectionModel model)
    {
		// Passing null detaches the model; either way the result is true.
		if (model == null)
		{
			modelRef = null;
		}
		else
		{
			modelRef = new WeakReference<ProjectionModel>(model);
		}

		return true;
    }

}
