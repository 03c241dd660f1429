/*
 * Keeps one project's coordinate-system settings and converts between latitude, longitude and
 * height and local x, y, h values. Each parameter setter writes into the shared ProjectSettings
 * and then calls pushSettings. pushSettings hands the settings to the CoordinateSystemManager and
 * copies the ellipsoid, projection and other parameter groups into the CoordinateConverter, so a
 * conversion reflects a change only after that push. Both conversion directions branch on
 * coordSystemType. Local mode uses the converter, and network mode leaves the output untouched.
 * RTCM mode uses either the converter with the CorrectionSolver or the CoordConvertRtcm31
 * processor, as SystemConfig selects. Raw correction bytes reach the processor only in RTCM mode.
 */
package com.bratania.project;

import app.geometry.PooledPoint;
import android.content.Context;

import app.activity.CoordHolder;
import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;
import app.files.LatLon;
import app.files.Point2D;
import app.files.Point3D;
import app.project.MainController;
import com.geo.coordconvert.CoordinateSystem_CorrectParameter;
import com.geo.coordconvert.CoordinateSystem_EllipsoidParameter;
import com.geo.coordconvert.CoordinateSystem_FourParameter;
import com.geo.coordconvert.CoordinateSystem_GeoidPar;
import com.geo.coordconvert.CoordinateSystem_HeightFittingParameter;
import com.geo.coordconvert.CoordinateSystem_ITRFParameter;
import com.geo.coordconvert.CoordinateSystem_ProjectParameter;
import com.geo.coordconvert.CoordinateSystem_VerticalBalancingParameter;
import com.geo.coordconvert.xyhCoord;
import com.bratania.cube.CoordConvertRtcm31;
import com.bratania.cube.CoordinateConverter;
import com.bratania.cube.CoordinateSystemManager;
import com.bratania.cube.DatumTransformSettings;
import com.bratania.cube.ProjectSettings;
import com.bratania.cube.config.SystemConfig;
import com.bratania.project.data.CoordinateConversionType;
import geodesy2.ExtendedSurveyPoint;
import geodesy2.ResettableInt;
import geodesy2.SettingsStore;
import localization.OnePointLocalization;
import unnamed.AntennaCodes;

public class CoordinateProject
{

	/**
	 * Scratch input for convertXyhToBlh, overwritten on every call; that method is synchronized,
	 * so two threads never fill it at once.
	 */
	private final CoordHolder coordinate = new CoordHolder();

	/**
	 * Re-entrancy guard, set while convertXyhToBlh runs and cleared in its finally block, so a
	 * nested call on the same thread throws instead of overwriting coordinate mid-conversion.
	 */
	private transient boolean converting = false;

	protected final CoordinateSystemManager store;

	protected final ProjectSettings settings;
	
	protected final CoordinateConverter converter;
	protected final CoordConvertRtcm31 rtkProcessor;
	protected final CorrectionSolver approxCoords;
	
	/**
	 * Picks the branch taken by both conversion directions and by processRtk and processRtcm; it
	 * starts as local conversion.
	 */
	protected CoordinateConversionType coordSystemType = CoordinateConversionType.LocalCoordinateConversion;

	public CoordinateProject()
	{
		// The returned instance is discarded.
		MainController.getInstance();
		this.store = new CoordinateSystemManager();
		// settings is the object that store builds; setters change it in place and pushSettings
		// sends it back to store. syncConverter is not called here, so the converter takes these
		// values at the first pushSettings.
		this.settings = store.buildCoordinateSystem();
		this.converter = new CoordinateConverter();
		this.rtkProcessor = new CoordConvertRtcm31();
		this.approxCoords = new CorrectionSolver();
	}

	public synchronized void processRtk(byte[] bytes, int length)
	{
		// Outside RTCM mode the bytes are dropped.
		if(coordSystemType == CoordinateConversionType.RTCMCoordinateConversion)
		{
			rtkProcessor.ProcessRTK(bytes, length);
		}
	}

	public synchronized void loadSettings(Context context, ProjectSettings ps)
	{
		// The copy holds the settings lock so it cannot interleave with other code that locks
		// settings; the push that follows lets store and converter see the loaded values.
		synchronized (settings)
		{
			settings.copyFrom(ps);
		}
		pushSettings();
	}

	/**
	 * Each setter from here on writes one parameter group into settings and pushes at once, so the
	 * next conversion uses it.
	 */
	public void setCorrectParameter(CoordinateSystem_CorrectParameter param)
	{
		settings.setCorrectPar2(param);
		pushSettings();
	}

	public void setEllipsoidParameter(CoordinateSystem_EllipsoidParameter ctz)
	{
		settings.setEllipsoidPar2(ctz);
		pushSettings();
	}

	public void setFourParameter(CoordinateSystem_FourParameter param)
	{
		settings.setFourPar2(param);
		pushSettings();
	}

	public void setGeoidParameter(CoordinateSystem_GeoidPar param)
	{
		settings.setGeoidPar2(param);
		pushSettings();
	}

	public void setHeightFittingParameter(CoordinateSystem_HeightFittingParameter param)
	{
		settings.setHeightFittingPar2(param);
		pushSettings();
	}

	public void setItrfParameter(CoordinateSystem_ITRFParameter param)
	{
		settings.setITRFPar2(param);
		pushSettings();
	}

	public void setProjectParameter(CoordinateSystem_ProjectParameter param)
	{
		settings.setProjectPar(param);
		pushSettings();
	}

	public void setCoordSystem(ExtendedSurveyPoint ctm, boolean encrypt)
	{
		settings.setHolder(ctm, encrypt);
		pushSettings();
	}

	public void setTransformation(DatumTransformSettings seven)
	{
		// Unlike the other setters, this one does not push; the converter picks up the
		// seven-parameter holder only at the next pushSettings, loadSettings or pushing setter.
		settings.setSevenParHolder(seven);
	}

	public void setCoordinateSystemName(String name)
	{
		// A null or empty name becomes Default, the same name that resetToWgs84 uses.
		if (name == null || name.isEmpty()) name = "Default";
		settings.setStrName2(name);
		pushSettings();
	}

	public void setVerticalBalancingParameter(CoordinateSystem_VerticalBalancingParameter balance)
	{
		settings.setVerticalBalancingPar(balance);
		pushSettings();
	}

	/**
	 * Copies eight parameter groups from settings into converter; the ITRF group is not among
	 * them. pushSettings calls this right after store receives the same settings.
	 */
	protected synchronized void syncConverter()
	{
		converter.setDestEllipsoid(settings.getEllipsoidHolder());
		converter.setProjection(settings.getProjectPar2());
		converter.applySevenParameter(settings.getSevenParHolder());
		converter.setFourParameter(settings.getFourPar2());
		converter.setHeightFittingPar(settings.getHeightFittingPar2());
		converter.setCorrectParameter(settings.getCorrectPar2());
		converter.setVerticalBalancingPar(settings.getVerticalBalancingPar());
		converter.setGeoidPar3(settings.getGeoidPar2());
	}

	/**
	 * res receives the result and keeps its old values in network mode. cache is forwarded only on
	 * the local and new-decoding RTCM paths. Exceptions are printed and rethrown, and converting
	 * is cleared either way.
	 */
	public synchronized void convertXyhToBlh(double x, double y, double h, PooledBlhCoord res, SettingsStore cache)
	{
		if (converting) throw new RuntimeException("xyhtoBLH calls itself!");
		try {
			converting = true;
			coordinate.setXCoord(x);
			coordinate.setYCoord(y);
			coordinate.setHCoord(h);

			if(coordSystemType == CoordinateConversionType.unsupported_NetworkCoorinateConversion)
			{
				// network coordinate conversion is not supported: nothing is converted
			}
			else if(coordSystemType == CoordinateConversionType.RTCMCoordinateConversion)
			{
				// New decoding converts with the converter first, then removes the correction
				// shift by reflecting through res.
				if(SystemConfig.getInstance().isUseNewRtcmDecoding())
				{
					converter.xyhToBlhInternal(coordinate, res, cache);
					// Locking approxCoords keeps applyCorrection from running alongside other code
					// that locks the solver.
					synchronized (approxCoords) {
						// convertBlhToXyh adds the grid shift before projecting, so the shift
						// taken at this position comes off again here.
						PooledBlhCoord ref = BlhCoordPool.getInstance().obtain();
						// The fresh CoordHolder is never read afterwards.
						approxCoords.applyCorrection(res, ref, new CoordHolder());
						// Each component becomes res minus (ref minus res). For example, latitude
						// 10.0 with a ref latitude of 10.001 gives 9.999, so the 0.001 shift is
						// applied in the opposite direction.
						ref.setLatitude(2 * res.getLatitude() - ref.getLatitude());
						ref.setLongitude(2 * res.getLongitude() - ref.getLongitude());
						ref.setAltitude(2 * res.getAltitude() - ref.getAltitude());
						// ref goes back to the pool only after its values are copied into res.
						res.copyFrom(ref);
						ref.recycle();
					}
				}
				else
				{
					// Old decoding: the processor writes straight into the coordinate held by res.
					rtkProcessor.xyhToBLH(new xyhCoord(coordinate.getX(), coordinate.getY(),
							coordinate.getH()), res.getCoord());
				}
			}
			else
			{
				converter.xyhToBlhInternal(coordinate, res, cache);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			converting = false;
		}
	}

	public Point2D blhToXy(double lat, double lon, SettingsStore cache)
	{
		// Height is fixed at 0.0 and null replaces cache, so no gpsapproxcoords flag is written;
		// the point takes the converted y first and x second.
		CoordHolder t = new CoordHolder();
		convertBlhToXyh(lat, lon, 0.0, t, null);
		return new Point2D(t.getY(), t.getX());
	}

	public Point2D blhPointToXy(LatLon p,
								  SettingsStore cache)
	{
		// Same as blhToXy, with latitude and longitude taken from p.
		CoordHolder t = new CoordHolder();
		convertBlhToXyh(p.latitude, p.longitude, 0.0, t, null);
		return new Point2D(t.getY(), t.getX());
	}

	public PooledPoint blhToXyz(double lat, double lon, double alt, SettingsStore cache)
	{
		CoordHolder t = new CoordHolder();
		// As in blhToXy, null goes on in place of cache.
		convertBlhToXyh(lat, lon, alt, t, null);
		// Same (y, x) order as blhToXy, with the height passed through. The caller may dispose()
		// the point for reuse.
		return PooledPoint.obtain(t.getY(), t.getX(), t.getH());
	}

	/**
	 * Return value is not disposed!
	 */
	public CoordHolder blhToXyhResult(double lat, double lon, double alt, SettingsStore cache)
	{
		CoordHolder t = new CoordHolder();
		// Unlike the helpers above, this forwards cache, so in RTCM mode the gpsapproxcoords flag
		// can be written.
		convertBlhToXyh(lat, lon, alt, t, cache);
		return t;
	}

	/**
	 * No disposing needed.
	 */
	public void blhToXyhInto(double lat, double lon, double alt, xyhCoord dest, SettingsStore cache)
	{
		CoordHolder t = new CoordHolder();
		convertBlhToXyh(lat, lon, alt, t, cache);
		dest.setDx(t.getX());
		dest.setDy(t.getY());
		dest.setDh(t.getH());
		// t is only a temporary and is disposed once dest holds its values.
		t.dispose();
	}


	/**
	 * Fills p from lat, lon and alt using a pooled coordinate that is recycled at the end. In
	 * network mode, and for correction results other than 0 and 1, p keeps whatever it held
	 * before.
	 */
	public void convertBlhToXyh(double lat, double lon, double alt, CoordHolder p, SettingsStore cache)
	{
		PooledBlhCoord blc = BlhCoordPool.getInstance().obtain();
		blc.setLatitude(lat);
		blc.setLongitude(lon);
		blc.setAltitude(alt);

		if(coordSystemType == CoordinateConversionType.unsupported_NetworkCoorinateConversion)
		{
			// network coordinate conversion is not supported: nothing is converted
		}
		else if(coordSystemType == CoordinateConversionType.RTCMCoordinateConversion)
		{
			if(SystemConfig.getInstance().isUseNewRtcmDecoding())
			{
				PooledBlhCoord ref = BlhCoordPool.getInstance().obtain();

				// the correction result decides which coordinate is converted
				int res = AntennaCodes.ordinal(approxCoords.applyCorrection(blc, ref, p));
				switch(res)
				{
					case 0:
						converter.blhToXyhInternal(blc, p, cache);
						if (cache != null) cache.putBoolean(
								"gpsapproxcoords", true);
						break;
						
					case 1:
						converter.blhToXyhInternal(ref, p, cache);
						if (cache != null) cache.putBoolean(
								"gpsapproxcoords", false);
						break;
						
					case 2:
						if (cache != null) cache.putBoolean(
								"gpsapproxcoords", false);
						break;

					default:
						break;
				}
				
				// ref returns to the pool after every branch of the switch.
				ref.recycle();
			}
			else
			{
				// Old decoding: the processor fills a new xyhCoord, and its three components are
				// copied into p.
				xyhCoord xyh = new xyhCoord();
				rtkProcessor.BLHToxyh(blc.getCoord(), xyh);
				p.setX(xyh.getDx());
				p.setY(xyh.getDy());
				p.setH(xyh.getDh());
			}
		}
		else
		{
			converter.blhToXyhInternal(blc, p, cache);
		}
		// blc is recycled after every branch, network mode included.
		blc.recycle();
	}

	public CoordinateSystemManager getStore()
	{
		return store;
	}

	public CoordinateConverter getConverter()
	{
		return converter;
	}
	
	public double getRotation()
	{
		// The sum is in degrees. The one-point rotAngle, converted from radians, counts only when
		// enabled and valid, and the four-parameter DCa counts as stored when BUse is set. For
		// example, rotAngle 0.01 adds about 0.573 and DCa 1.5 brings the total to about 2.073.
		double ret = 0.0;
		
		ProjectSettings ps = getSettings();
		
		OnePointLocalization corr = ps.getCorrectSettings();

		if(corr.enabled && corr.valid)
		{
			ret += Math.toDegrees(corr.rotAngle);
		}
		
		CoordinateSystem_FourParameter f = ps.getFourPar2();
		
		if(f.getBUse())
		{
			ret += f.getDCa();
		}
		
		if(store.isGridProjection())
		{
			ResettableInt lev = store.getGridModel();
			
			if(lev != null)
			{
				switch(AntennaCodes.ordinal(lev.level))
				{
				case 1:
				case 2:
					ret += 0.0;
					break;
					
				default:
				}
			}
		}
		
		return ret;
	}

	public synchronized void resetToWgs84(boolean resetOnly)
	{
		// Clears settings, names them Default and installs a WGS-84 ellipsoid; the two numbers are
		// the WGS-84 inverse flattening and semi-major axis in metres.
		settings.initialize();
		settings.setStrName2("Default");
		CoordinateSystem_EllipsoidParameter ctm = new CoordinateSystem_EllipsoidParameter();
		ctm.setStrName("WGS-84");
		ctm.setDf(298.257223563);
		ctm.setDa(6378137.0);
		settings.setEllipsoidPar2(ctm);
		// With resetOnly true, store and converter keep the old system until the next push.
		if (!resetOnly) pushSettings();
	}

	public synchronized void pushSettings()
	{
		// store must get settings before syncConverter copies from the same object, so both hold
		// one consistent system.
		store.setCoordinateSystem(settings);
		syncConverter();
	}

	public synchronized ProjectSettings getSettings()
	{
		// Returns the live object, not a copy; edits made through it reach store and converter
		// only after pushSettings.
		return settings;
	}

	public CoordinateSystem_CorrectParameter getCorrectParameter()
	{
		// The getters read straight from settings, so they also show values that have not been
		// pushed yet.
		return settings.getCorrectPar2();
	}


	public CoordinateSystem_EllipsoidParameter getEllipsoidParameter()
	{
		return settings.getEllipsoidHolder();
	}

	public CoordinateSystem_FourParameter getFourParameter()
	{
		return settings.getFourPar2();
	}

	public CoordinateSystem_GeoidPar getGeoidParameter()
	{
		return settings.getGeoidPar2();
	}

	public CoordinateSystem_HeightFittingParameter getHeightFittingParameter()
	{
		return settings.getHeightFittingPar2();
	}

	public CoordinateSystem_ITRFParameter getItrfParameter()
	{
		return settings.getITRFPar2();
	}

	public CoordinateSystem_ProjectParameter getProjectParameter()
	{
		return settings.getProjectPar2();
	}
	
	/**
	 * Returns the live solver that the RTCM conversion paths lock and use.
	 */
	public CorrectionSolver getApproxCoords() {
		return approxCoords;
	}
	
	public ExtendedSurveyPoint getCoordinateSystem()
	{
		return settings.getHolder();
	}
	
	
	public CoordConvertRtcm31 getRtkProcessor() {
		return rtkProcessor;
	}
	
	public DatumTransformSettings getTransformation()
	{
		return settings.getSevenParHolder();
	}
	
	public String getCoordinateSystemName()
	{
		return settings.getParameterName();
	}
	
	public CoordinateSystem_VerticalBalancingParameter getVerticalBalancingParameter()
	{
		return settings.getVerticalBalancingPar();
	}

	
	public synchronized void processRtcm(byte[] bytes, int length) {
		// Outside RTCM mode the bytes are dropped.
		if(coordSystemType == CoordinateConversionType.RTCMCoordinateConversion)
		{
			rtkProcessor.Process(bytes, length);
		}
	}
}
