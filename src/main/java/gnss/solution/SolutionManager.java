/*
 * A static instance holds the current GNSS solution. applySolution takes each receiver fix and
 * stores its raw values. It then has refreshSolution recompute the corrected BLH position (through
 * correctBlh), the local plane coordinates and the display-zone time, and finally feeds the track
 * filter for speed. Setters store auxiliary pose, attitude, yaw, offset, base station, correction
 * and satellite data, mostly copying into owned objects and posting an event unless silent. The
 * Locked variants bracket a read between lockWithTrace and unlock, which open and close a profiler
 * section, and lockWithTrace also resets a solution that has gone stale. positionState (1 valid, 2
 * no fix, 3 reset) together with lastUpdateTime decides validity through isFresh, and buildRecord
 * and fillSolutionRecord copy the state into a GpsPosData for storage.
 */
package gnss.solution;

import gnss.receiver.BaseStation;
import gnss.receiver.ReceiverBase;

import com.geo.coordconvert.CITRFCalculate;
import com.geo.coordconvert.CoordinateSystem_ITRFParameter;
import com.geo.coordconvert.ITRFCalInData;
import com.geo.coordconvert.ITRFCoordPara;
import com.geo.parse.GnssSolutionStatus;
import com.bratania.base.UnitUtils;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.BaseChangeConfig;
import com.bratania.cube.config.GpsConfig;
import com.bratania.cube.config.GpsConfigManager;
import com.bratania.cube.config.RotationMatrix;
import com.bratania.cube.config.SystemConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.project.data.CoordinateConversionType;
import com.bratania.survey.WorkMode;
import com.bratania.survey.WorkModeManager;
import com.bratania.survey.record.GpsPosData;
import com.bratania.survey.record.Point3f;
import com.bratania.survey.record.PointRecord;

import app.tracking.TrackFilterManager;

import app.nmea2.SatelliteInfo;
import app.nmea2.SpeedSentence;

import events.DelayedEvent;
import events.DisposableStub;
import events.FinalStub;
import events.InterruptedStub;

import app.files.Point2D;
import app.files.Point3D;

import gnss.data.AttitudeData;
import gnss.data.GeoPose;
import gnss.data.Measurement;

import geodesy2.SettingsStore;

import app.gnss2.AntennaHeight;
import app.gnss2.FixStatus;
import app.gnss2.GnssSolution;
import app.gnss2.GnssTime;
import app.gnss2.GpsTime;
import app.gnss2.KalmanState;
import app.gnss2.PositionData;
import app.gnss2.SatelliteInfoSummary;
import app.gnss2.Settings2;

import app.coord.BlhCoordPool;
import app.coord.PooledBlhCoord;

import app.state.SharedDataAccess;
import app.state.SharedSettingsHolder;
import app.state.StateHolder;

import app.survey2.ServiceSettings;
import app.gps.GpsDataPool;
import org.greenrobot.eventbus.EventBus;
import events3.AsyncEventDispatcher;
import unnamed.AntennaCodes;
import util.NumberParser;

import app.activity.AppHelper;
import app.activity.CoordHolder;
import app.activity.License;

import app.log.Logger2;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The lock(String) override returns this manager, and getInstance and getSharedInstance hand out
 * the same static instance.
 */
public class SolutionManager implements SessionHandle, DefaultValues, HitResult
{
	//========== DATOVÉ POLOŽKY ==========//
	// Drží Singleton instanci
	private static final SolutionManager instance = new SolutionManager();

	// Převod ITRF
	private final CITRFCalculate coordCalculator;

	// Aktuální záznam pozice
	protected GpsPosData solutionRecord = new GpsPosData();

	// Profilování zámků
	public final Logger2 profiler = new Logger2("GeoGnssData");
	/** The same lock as profiler; some callers name it so. */
	public final Logger2 traceLock = profiler;

	//Data o aktuální observaci
	private final GnssSolution solutionData = new GnssSolution();

	// Stav řešení: 1 = platná pozice, 2 = bez platné pozice, 3 = resetováno
	private int positionState;

	//Okamžik poslední aktualizace solution
	private volatile long lastUpdateTime = 0;

	// Filtr stavových zpráv
	private final SensorState statusFilter = new SensorState();

	// Datum a čas v nastaveném časovém pásmu
	private final GnssTime utcTime = new GnssTime();

	// Surové BLH souřadnice
	private final PooledBlhCoord blhBuffer = new PooledBlhCoord();

	// Korigované BLH souřadnice
	private final PooledBlhCoord blhOrigin = new PooledBlhCoord();

	// Drží přepočtené souřadnice v aktuálním kartézském systému
	private final CoordHolder xyzCoordinate = new CoordHolder();

	//Informace o základně
	private BaseStation referenceStation = null;

	//Zdroj korekcí
	private KalmanState correctionSource = null;

	//Zdroj observací (počet zobrazovaných / trackovaných)
	private SatelliteInfoSummary externalSource = null;

	/**
	 * Tilt pose from setGpsSolution. correctBlh uses its offsets in tilt sensor mode 3, and
	 * fillSolutionRecord attaches it as target when no attitude exists. resetSolution sets it to
	 * null.
	 */
	private GeoPose gpsSolution = null;
	/**
	 * Yaw measurement from setYawSolution. selectHeight falls back to its value when primaryOffset
	 * is missing or has code 0.
	 */
	private Measurement yawSolution = null;
	/**
	 * Attitude from setPositionSolution. In tilt mode with fix quality 3, correctBlh writes its
	 * pitch, roll and yaw into the output latitude, longitude and altitude.
	 */
	private AttitudeData positionSolution = null;

	/**
	 * A nonzero code lets its speed value replace heights in selectHeight and applyPrimaryOffset,
	 * and a positive code feeds correctRalveLix in correctBlh.
	 */
	private SpeedSentence primaryOffset = null;
	/**
	 * Copied out by copyPrimaryOffset, written by setSecondaryOffset and cleared by resetSolution.
	 */
	private SatelliteInfo secondaryOffset = null;

	// Korekce pro přepočet do kartézského systému
	private final SettingsStore satelliteInfo = new SettingsStore();


	/**
	 * Starts in state 3, so isFresh reports no valid solution until applySolution accepts a usable
	 * fix.
	 */
	protected SolutionManager()
	{
		coordCalculator = new CITRFCalculate();
		positionState = 3;
	}

	public static SolutionManager getInstance()
	{
		return instance;
	}

	/**
	 * Same object as getInstance, typed as the SessionHandle interface.
	 */
	public static SessionHandle getSharedInstance()
	{
		return instance;
	}

	/**
	 * Builds the corrected position in out from the raw solution latitude, longitude and height.
	 * In trial mode it resets the antenna config and, on a valid fix, lowers the height by the
	 * phase center. Otherwise, on a valid fix, it chooses an antenna height by receiver type, may
	 * run the ITRF conversion, applies the base shift, head or tilt corrections and the antenna
	 * height, and ends with a shift in plane coordinates.
	 */
	private void correctBlh(PooledBlhCoord out)
	{
		try
		{
			profiler.begin("GeoGnssData.CalculateBlhCurrect()");

			double lat = getLatitudeValue();
			double lon = getLongitudeValue();
			double alt = getHeight();

			out.setLatitude(lat);
			out.setLongitude(lon);
			out.setAltitude(alt);

			// Plane shifts in x, y and h plus the antenna height, collected along the way. They
			// stay zero without a valid fix, so the final plane shift is skipped then.
			double carrierSpeed = 0;
			double rotMeasure = 0;
			double posDiff = 0;
			double antennaHeight = 0;

			if (License.isTrial())
			{
				// In trial mode the antenna config is set to default height 0 and measure type 1
				// on every call, before its phase center is read.
				AntennaHeight antennaConfig = AntennaConfig.getInstance();
				antennaConfig.setDefaultHeight(0);
				antennaConfig.setMeasureType(1);

				if (positionState == 1)
				{
					double secondaryRotMeasure = antennaConfig.getPhaseCenter();
					out.setAltitude(out.getAltitude() - secondaryRotMeasure);
				}
			}
			else
			{
				if (positionState == 1)
				{
					GpsConfigManager dataStore = GpsConfigManager.getInstance();
					Settings2 config = dataStore.getConfig();

					// Antenna height by resolved receiver type: 0 takes the ephemeris error model
					// value, 1 the base antenna phase center, and any other type the antenna
					// configuration phase center.
					int receiverModelEx = AntennaCodes.resolveType(config.version);
					switch (receiverModelEx)
					{
						case 0:
							antennaHeight = config.ephemeris.errorModel.computeError();
							break;
						case 1:
							antennaHeight = dataStore.getAntennaBase().getPhaseCenter();
							break;
						default:
							antennaHeight = AntennaConfig.getInstance().getPhaseCenter();
							break;
					}

					int receiverModel = AppHelper.BRAND_COLOR;

					CoordinateSystem_ITRFParameter itrfParameter = null;

					// ITRF parameters are fetched only for the local coordinate conversion type
					// and are used only when their use flag is set; otherwise out keeps the raw
					// values.
					if (ProjectManager.getInstance().getCoordSystemType() == CoordinateConversionType.LocalCoordinateConversion)
					{
						itrfParameter = CoordinateSystemManager.getInstance().getItrfParameter();
					}

					if (itrfParameter != null && itrfParameter.getBUse())
					{
						//ITRF konverze
						ITRFCalInData itrfInData = new ITRFCalInData();
						itrfInData.setDB(lat);
						itrfInData.setDL(lon);
						itrfInData.setDH(alt);
						itrfInData.setNITRFType(itrfParameter.getNType());
						itrfInData.setDConertEph(itrfParameter.getDSrcEph());
						// The conversion epoch takes its year, month and day from the current
						// solution's GPS time.
						GpsTime rawTime = new GpsTime(getGpsTime());
						itrfInData.setNYear(rawTime.getYear());
						itrfInData.setNMonth(rawTime.getMonth());
						itrfInData.setNDay(rawTime.getDay());
						itrfInData.setBInputVelocity(itrfParameter.getBInputVelocity());
						itrfInData.setDXVelocity(itrfParameter.getDVelocityX());
						itrfInData.setDYVelocity(itrfParameter.getDVelocityY());
						itrfInData.setDZVelocity(itrfParameter.getDVelocityZ());

						ITRFCoordPara itrfOutData = coordCalculator.CalITRFConvert(itrfInData);
						out.setLatitude(itrfOutData.getB());
						out.setLongitude(itrfOutData.getL());
						out.setAltitude(itrfOutData.getH());
					}
					else
					{
						out.setLatitude(lat);
						out.setLongitude(lon);
						out.setAltitude(alt);
					}

					// Korekce stanice
					RotationMatrix baseLinePars = BaseChangeConfig.getInstance().getCorrectParams();

					// Posun v BLH ruší posun v rovinných souřadnicích
					if (Math.abs(baseLinePars.dLatitude) > 0.0000000001 || Math.abs(baseLinePars.dLongitude) > 0.0000000001 || Math.abs(baseLinePars.dAltitude) > 0.0001)
					{
						// The BLH shift counts when any component passes its threshold (1e-10 for
						// latitude or longitude, 1e-4 for altitude). When it is applied, dx, dy
						// and dh on the returned parameters are zeroed, so this call skips the
						// plane shift.
						out.setLatitude(out.getLatitude() + baseLinePars.dLatitude);
						out.setLongitude(baseLinePars.dLongitude + out.getLongitude());
						out.setAltitude(out.getAltitude() + baseLinePars.dAltitude);

						baseLinePars.dx = 0.0;
						baseLinePars.dy = 0.0;
						baseLinePars.dh = 0.0;
					}

					// Plane shift from the base change parameters, which is zero whenever a BLH
					// shift was applied just above.
					carrierSpeed = baseLinePars.dx;
					rotMeasure = baseLinePars.dy;
					posDiff = baseLinePars.dh;
				}

				WorkMode workMode = WorkModeManager.getInstance().getActiveMode();

				// Head correction runs only with a valid position, an expired license and teltanex
				// mode. The dual-head path runs only when primaryOffset is present with code > 0.
				if (positionState == 1 && License.isExpired() && workMode == WorkMode.WORK_MODE_CUBESP_TELTANEX)
				{
					// The dual-head path runs for sensor mode 1 or 3 on a dual-antenna device, or
					// for a mode AntennaCodes reports as supported. Every other mode takes the
					// calriBex path.
					int sensorMode = ServiceSettings.getInstance().getGpsType();
					boolean deviceEnabled = GpsConfig.getInstance().getDeviceModel().hasDualAntenna();

					boolean ralveLixCorrect = sensorMode == 1 || sensorMode == 3;

					if ((ralveLixCorrect && deviceEnabled) || (AntennaCodes.isSupported(sensorMode)))
					{
						if (primaryOffset != null && primaryOffset.code > 0)
						{
							// Head corrections run under their lock objects, the same ones
							// refreshSolution and resetSolution hold while clearing the valid
							// flags.
							synchronized (HeadCorrector.ralveLixLock)
							{
								HeadCorrector.correctRalveLix(out, primaryOffset.speed);
							}
						}
					}
					else
					{
						synchronized (HeadCorrector.calriBexLock)
						{
							selectHeight(0);
							HeadCorrector.correctCalriBex(out);
						}
					}
				}

				if (positionState == 1)
				{
					// Tilt handling needs sensor mode 3 and is never used in expired teltanex
					// mode. deltaMeasure wins over disconMeasure, because disconMeasure requires
					// !deltaMeasure.
					boolean isTiltedMeasure = false;
					if (!(License.isExpired() && workMode == WorkMode.WORK_MODE_CUBESP_TELTANEX))
					{
						isTiltedMeasure = SystemConfig.getInstance().getSensorMode() == 3;
					}
					boolean deltaMeasure = isTiltedMeasure && positionSolution != null && positionSolution.getFixQuality() == 3;
					boolean disconMeasure = isTiltedMeasure && !deltaMeasure && gpsSolution != null && gpsSolution.isValid();

					if (disconMeasure || deltaMeasure)
					{
						if (disconMeasure)
						{
							// With a calibrated incline, the pose offsets add to the plane shift
							// and the antenna height is not subtracted. Without calibration, only
							// the antenna height is subtracted.
							if (MagneticInclineCalibration.getInstance().isCalibrated())
							{
								carrierSpeed += gpsSolution.getOffsetX();
								rotMeasure += gpsSolution.getOffsetY();
								posDiff += gpsSolution.getOffsetH();
							}
							else
							{
								out.setAltitude(out.getAltitude() - antennaHeight);
							}
						}
						else
						{
							// Attitude values overwrite the whole position, and this path
							// subtracts no antenna height.
							out.setLatitude(positionSolution.pitch);
							out.setLongitude(positionSolution.roll);
							out.setAltitude(positionSolution.yaw);
						}
					}
					else
					{
						// Without tilt, antenna height is subtracted in every case except expired
						// teltanex, where the head correction above handled height.
						if (!License.isExpired())
							out.setAltitude(out.getAltitude() - antennaHeight);
						else if (workMode != WorkMode.WORK_MODE_CUBESP_TELTANEX)
							out.setAltitude(out.getAltitude() - antennaHeight);
					}
				}

				// Posun v rovinných souřadnicích
				if (positionState == 1 && (Math.abs(carrierSpeed) > 0.0001 || Math.abs(rotMeasure) > 0.0001 || Math.abs(posDiff) > 0.0001))
				{
					// Projects out to plane coordinates at the raw longitude, adds the x, y and h
					// shifts, and transforms back into out. For example, dx 0.5 moves the
					// projected x by 0.5 before the back-conversion.
					CoordHolder holder = CoordinateSystemManager.getInstance().projectCoordinate(out, lon);

					double deltaX = holder.getX() + carrierSpeed;
					double deltaY = holder.getY() + rotMeasure;
					double deltaH = holder.getH() + posDiff;

					holder.setXCoord(deltaX);
					holder.setYCoord(deltaY);
					holder.setHCoord(deltaH);

					CoordinateSystemManager.getInstance().transformPoint(holder, lon, out);
				}
			}
		}
		catch (Exception e)
		{
			// Exceptions are printed and dropped, so out keeps whatever was written before the
			// failure; finally still closes the profiler section.
			e.printStackTrace();
		}
		finally
		{
			profiler.end("GeoGnssData.CalculateBlhCurrect()");
		}
	}

	/**
	 * In trial mode data is ignored and only an existing offset is reset. Otherwise null data
	 * resets it, and non-null data is copied into an owned instance created on first use. The
	 * event is posted unless silent, and only once an offset object exists.
	 */
	public void setPrimaryOffset(SpeedSentence data, boolean silent)
	{
		if (License.isTrial())
		{
			if (primaryOffset != null)
			{
				primaryOffset.reset();
			}
		}
		else
		{
			if (data == null)
			{
				if (primaryOffset != null)
				{
					primaryOffset.reset();
				}
			}
			else
			{
				if (primaryOffset == null)
					primaryOffset = new SpeedSentence();

				primaryOffset.copyFrom(data);
			}
		}

		if (primaryOffset != null && !silent)
		{
			// Oznámení o změně údajů
			DisposableStub maskEvent = new DisposableStub();
			EventBus.getDefault().post(maskEvent);
		}
	}

	/**
	 * Entry point for each fix. It stamps the update time and sets state 2 first, so a null or
	 * unusable fix leaves the solution invalid. A fix with all-zero coordinates or NaN latitude or
	 * longitude gets ST_INVALID_FIX, and any other fix sets state 1 with the receiver's fix type.
	 * Values are then stored, refreshSolution recomputes the derived data, and the track filter is
	 * updated or reset.
	 */
	public void applySolution(PositionData data)
	{
		try
		{
			lastUpdateTime = System.currentTimeMillis();
			positionState = 2;
			AppHelper.onPositionUpdate();

			// Null data returns after the state change, so the old coordinates remain but isFresh
			// reports no valid solution.
			if (data == null)
				return;

			GpsTime date = new GpsTime(data);
			solutionData.setDateTime(date);

			double lat = data.getLatitude();
			double lon = data.getLongitude();
			double alt = data.getAltitude();

			GnssSolutionStatus solutionStatus;

			// Kontrola platnosti pozice
			if ((lat == 0.0d && lon == 0.0d && alt == 0.0d) || Double.isNaN(lat) || Double.isNaN(lon))
			{
				if (positionState == 1)
				{
					throw new RuntimeException("Expected invalid position");
				}

				// Coordinates are still stored for an invalid fix, so the raw getters then return
				// those zero or NaN values.
				solutionStatus = GnssSolutionStatus.ST_INVALID_FIX;
				solutionData.setSolutionType(solutionStatus);
			}
			else
			{
				positionState = 1;
				solutionStatus = GnssSolutionStatus.swigToEnum(data.getFixType());
				solutionData.setSolutionType(solutionStatus);
			}

			solutionData.setLatitude(lat);
			solutionData.setLongitude(lon);
			solutionData.setAltitude(alt);

			blhBuffer.setLatitude(lat);
			blhBuffer.setLongitude(lon);
			blhBuffer.setAltitude(alt);

			float hrms = data.getHorizontalError();
			solutionData.setHrms(hrms);

			float vrms = data.getVerticalError();
			solutionData.setVrms(vrms);

			float pdop = data.getPdop();
			solutionData.setPdop(pdop);

			float hdop = data.getHdop();
			solutionData.setHdop(hdop);

			float vdop = data.getVdop();
			solutionData.setVdop(vdop);

			float sigmaE = data.getSigmaEast();
			float sigmaN = data.getSigmaNorth();
			solutionData.setErrorEastNorth(sigmaE, sigmaN);

			float age = data.getAge();
			solutionData.setAgeOfDiff(age);

			float speed = data.getSpeedKmh();
			solutionData.setVelocityKmh(speed);

			// Geoid separation goes into the azimuth slot and velocity into the undulation slot;
			// getSpeed and fillSolutionRecord read them from those slots.
			float undulation = data.getGeoidSeparation();
			solutionData.setAzimuth(undulation);

			float ratio = data.getVelocity();
			solutionData.setUndulation(ratio);

			String datum = data.getDatum();
			// A datum that does not parse as an integer gives id 0. getEpochCount reads the id
			// back, and the status text methods compare it with 4715.
			int datumId = NumberParser.parseIntOr(datum, 0);
			solutionData.setBaseStationId(datumId);

			// Must run after every value above is stored, because correctBlh reads latitude,
			// longitude, height and GPS time from solutionData.
			refreshSolution();

			// Trackování a výpočet rychlosti
			boolean hasVelocity = true;

			if (positionState != 1)
			{
				// Without a valid fix, the track filters are reset and the bearing slot is cleared
				// to 0.
				TrackFilterManager trackManager = TrackFilterManager.getInstance();
				trackManager.reset();
				trackManager.getFilter(1).reset();
				solutionData.setBearing(0f);
			}
			else
			{
				TrackFilterManager trackManager = TrackFilterManager.getInstance();

				// The track filter receives the plane position that refreshSolution just computed,
				// stamped with the GPS time in milliseconds.
				long timeMs = getGpsTime().toMillis();

				Point3D localPos = getLocalPosition();

				trackManager.update(localPos, timeMs);

				double speedMs = trackManager.getFilter(1).getSpeed();

				if (!Double.isNaN(speedMs))
				{
					// The filter speed, taken as metres per second, times 3.6 gives km/h, stored
					// in the bearing slot that getHeading reads. For example, 2.5 becomes 9. A NaN
					// speed stores 0 instead.
					double speedKmh = speedMs * 3.6;
					solutionData.setBearing((float) speedKmh);
				}
				else
				{
					hasVelocity = false;
				}

				if (!hasVelocity)
					solutionData.setBearing(0f);
			}
		}
		catch (Exception e)
		{
			// Exceptions are printed and dropped, and fields written before the failure keep their
			// new values.
			e.printStackTrace();
		}
	}

	public void setExternalSource(SatelliteInfoSummary data)
	{
		externalSource = data;
	}

	/**
	 * Writes the vrms slot, which getSigma reads and fillSolutionRecord stores as horizontal
	 * error.
	 */
	public void setAgeValue(float value)
	{
		solutionData.setVrms(value);
	}

	/**
	 * Reads the vdop slot, written by setSatellitesUsed or applySolution.
	 */
	public float getSignalQuality()
	{
		return solutionData.getVdop();
	}

	/**
	 * Writes the age-of-diff slot, which getCorrectionAge reads.
	 */
	public void setSigmaValue(float value)
	{
		solutionData.setAgeOfDiff(value);
	}

	public void setPdop(float value)
	{
		solutionData.setPdop(value);
	}

	/**
	 * Writes the hrms slot, which getDifferentialAge reads.
	 */
	public void setSpeedValue(float value)
	{
		solutionData.setHrms(value);
	}

	public void setSigmaEastNorth(float sigmaEast, float sigmaNorth)
	{
		solutionData.setErrorEastNorth(sigmaEast, sigmaNorth);
	}

	public void setReferenceStation(BaseStation data)
	{
		referenceStation = data;
	}

	/**
	 * Switches the head mode to 3 first. In trial mode the pose becomes a reset one. Otherwise an
	 * invalid pose is first passed to InclinePoseHelper with the antenna phase center height, then
	 * copied into an owned instance. Unless silent, the pose is published through SharedDataAccess
	 * and queued as AE:GEPOSE, also after a caught exception.
	 */
	public void setGpsSolution(GeoPose data, boolean silent)
	{
		try
		{
			HeadMode.getInstance().setMode(3);

			if (License.isTrial())
			{
				if (gpsSolution == null)
					gpsSolution = new GeoPose();
				this.gpsSolution.reset();
			}
			else
			{
				if (!data.isValid())
				{
					double antPhaseCenterHeight = AntennaConfig.getInstance().getPhaseCenter();
					InclinePoseHelper.updateInclineState(data, antPhaseCenterHeight);
				}
				if (gpsSolution == null)
					gpsSolution = new GeoPose();
				gpsSolution.copyFrom(data);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (!silent)
		{
			// Oznámení o změně údajů
			SharedDataAccess.setData(gpsSolution);
			AsyncEventDispatcher.getInstance().queueEvent(false, "AE:GEPOSE", SharedDataAccess.getShared());
		}
	}

	public BaseStation getReferenceStation()
	{
		return referenceStation;
	}

	public void setCorrectionSource(KalmanState data)
	{
		correctionSource = data;
	}

	/**
	 * Returns the live store. refreshSolution synchronizes on its getStore object and passes the
	 * store to the plane conversion.
	 */
	public SettingsStore getSatelliteInfo()
	{
		return satelliteInfo;
	}

	/**
	 * Writes covariance X, which getAccuracyZ reads and the record stores as rms.
	 */
	public void setAccuracyZ(float value)
	{
		solutionData.setCovarianceX(value);
	}

	public void setSatellitesUsed(float value)
	{
		solutionData.setVdop(value);
	}

	/**
	 * Writes the hdop slot, which getAccuracyY reads and the record stores as pdop.
	 */
	public void setAccuracyY(float value)
	{
		solutionData.setHdop(value);
	}

	/**
	 * Writes the km/h velocity slot, which getAgeOfCorrection reads.
	 */
	public void setRatio(float value)
	{
		solutionData.setVelocityKmh(value);
	}

	/**
	 * Writes covariance Y, which getAccuracyX reads and the record stores as data age.
	 */
	public void setBaselineValue(float value)
	{
		solutionData.setCovarianceY(value);
	}

	public float getAccuracyX()
	{
		return solutionData.getCovarianceY();
	}

	public float getAccuracyY()
	{
		return solutionData.getHdop();
	}

	public float getAccuracyZ()
	{
		return solutionData.getCovarianceX();
	}

	public float getSigma()
	{
		return solutionData.getVrms();
	}

	public float getDifferentialAge()
	{
		return solutionData.getHrms();
	}

	/**
	 * Returns the east error component, set by setSigmaEastNorth or by applySolution.
	 */
	public float getRatio()
	{
		return solutionData.getErrorEast();
	}

	/**
	 * Returns the pdop slot, which fillSolutionRecord also stores as the record's hdop.
	 */
	public float getVdop()
	{
		return solutionData.getPdop();
	}

	/**
	 * Returns the north error component.
	 */
	public float getHdop()
	{
		return solutionData.getErrorNorth();
	}

	public float getAgeOfCorrection()
	{
		return solutionData.getVelocityKmh();
	}

	public int getEpochCount()
	{
		return solutionData.getBaseStationId();
	}

	/**
	 * Returns the azimuth slot, which applySolution fills with the geoid separation.
	 */
	public float getSpeed()
	{
		return solutionData.getAzimuth();
	}

	/**
	 * Returns the bearing slot, which holds the filtered speed in km/h or 0.
	 */
	public float getHeading()
	{
		return solutionData.getBearing();
	}

	public float getCorrectionAge()
	{
		return solutionData.getAgeOfDiff();
	}

	public float getBaseline()
	{
		return solutionData.getVelocity();
	}

	/**
	 * Returns the live time object that refreshSolution refills with the date in the configured
	 * zone.
	 */
	public GnssTime getDateRecord()
	{
		return utcTime;
	}

	/**
	 * Reads solutionData's date inside a fastLock() profiler section, which finally closes even if
	 * the read throws.
	 */
	public GnssTime getTimeLocked()
	{
		try
		{
			lockWithTrace("fastLock()");
			return solutionData.getDate();
		}
		finally
		{
			unlock();
		}
	}

	public GpsTime getGpsTime()
	{
		return solutionData.getDateTime();
	}

	public double getLatitudeValue()
	{
		return solutionData.getLatitude();
	}

	public double getLongitudeValue()
	{
		return solutionData.getLongitude();
	}

	public double getHeight()
	{
		return solutionData.getAltitude();
	}

	public FixStatus getFixStatus()
	{
		return solutionData.getSolutionType();
	}

	/**
	 * Each call returns a new coordinate built from the corrected position blhOrigin.
	 */
	public PooledBlhCoord copyPosition(PooledBlhCoord out)
	{
		return new PooledBlhCoord(blhOrigin);
	}

	public CoordHolder copyXyzCoordinate(CoordHolder out)
	{
		return new CoordHolder(xyzCoordinate);
	}

	/**
	 * Null when no attitude is stored; otherwise a fresh AttitudeData filled by copyFrom.
	 */
	public AttitudeData copyPositionSolution()
	{
		AttitudeData out = null;
		if (positionSolution != null)
		{
			out = new AttitudeData();
			out.copyFrom(positionSolution);
		}
		return out;
	}

	/**
	 * Kopie sekundárního offsetu.
	 *
	 * @return null, pokud offset není nastaven
	 */
	public SatelliteInfo copyPrimaryOffset()
	{
		SatelliteInfo out = null;
		try
		{
			if (secondaryOffset != null)
			{
				out = new SatelliteInfo();
				out.copyFrom(secondaryOffset);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * Live holder updated in place by refreshSolution, so callers see later changes.
	 */
	public CoordHolder getXyzCoordinate()
	{
		return xyzCoordinate;
	}

	/**
	 * Clears both head-correction valid flags, recomputes blhOrigin through correctBlh under the
	 * store lock, and derives the plane coordinates (zeros in trial mode). It then converts the
	 * solution's UTC date into utcTime for the configured zone. The pooled scratch coordinate is
	 * recycled before the lock is released.
	 */
	private void refreshSolution()
	{
		try
		{
			int timeZoneOffsetMs;

			// Zneplatní korekce hlav
			synchronized (HeadCorrector.ralveLixLock)
			{
				// The device offset starts at 0 and keeps that value for zone OS.
				timeZoneOffsetMs = 0;
				HeadCorrector.ralveLixLock.valid = false;
			}

			synchronized (HeadCorrector.calriBexLock)
			{
				HeadCorrector.calriBexLock.valid = false;
			}

			//Přepočítá a uloží BLH souřadnice
			synchronized (satelliteInfo.getStore())
			{
				PooledBlhCoord tempCoordBlh = BlhCoordPool.getInstance().obtain();

				// correctBlh fills the scratch coordinate, and its values are copied into
				// blhOrigin, which then feeds the plane conversion below.
				correctBlh(tempCoordBlh);
				this.blhOrigin.setLatitude(tempCoordBlh.getLatitude());
				this.blhOrigin.setLongitude(tempCoordBlh.getLongitude());
				this.blhOrigin.setAltitude(tempCoordBlh.getAltitude());

				tempCoordBlh.recycle();

				if (!License.isTrial())
				{
					//Přepočítá a uloží pravoúhlé souřadnice
					CoordHolder xyzLatest = CoordinateSystemManager.getInstance().blhToXyhResult(this.blhOrigin.getLatitude(), this.blhOrigin.getLongitude(), this.blhOrigin.getAltitude(), satelliteInfo);

					xyzCoordinate.setYCoord(xyzLatest.getY());
					xyzCoordinate.setXCoord(xyzLatest.getX());
					xyzCoordinate.setHCoord(xyzLatest.getH());
				}
				else
				{
					xyzCoordinate.setYCoord(0);
					xyzCoordinate.setXCoord(0);
					xyzCoordinate.setHCoord(0);
				}
			}

			GnssTime rawDate = solutionData.getDate();
			// Calendar months are zero based, hence getMonth() - 1. Milliseconds are carried
			// separately into utcTime below.
			Calendar cal_ = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			cal_.set(rawDate.getYear(), rawDate.getMonth() - 1, rawDate.getDay(), rawDate.getHour(), rawDate.getMinute(), rawDate.getSecond());

			// Časové pásmo z nastavení, "OS" ponechá čas systému
			String timeZoneStr = SystemConfig.getInstance().getZone();
			int tzOffsetMs;
			// With OS both offsets stay 0, so the instant is the UTC epoch and the Date getters
			// show it in the device zone. For example, 12:00 UTC reads as 13:00 on a UTC+1 device.
			if (timeZoneStr.equalsIgnoreCase("OS"))
			{
				tzOffsetMs = 0;
			}
			else
			{
				// An unparsable zone gives 0 hours. Fractional hours work: 5.5 gives 19,800,000
				// ms.
				double timeZoneOffsetHours = NumberParser.parseDoubleOr(timeZoneStr, 0);
				double timeZoneOffsetMillis = timeZoneOffsetHours * 1000 * 60 * 60;
				tzOffsetMs = (int) timeZoneOffsetMillis;
				Calendar cal = Calendar.getInstance();
				timeZoneOffsetMs = cal.getTimeZone().getOffset(cal_.getTimeInMillis());
			}

			Date date = new Date();
			// The instant is shifted by minus the device's offset at the epoch and plus the
			// configured offset, and Date's getters then add the device offset back. For zone "2"
			// on a UTC+1 device, 12:00 UTC becomes 13:00, which reads as 14:00. getOffset includes
			// daylight saving, so it matches the offset the getters add.
			date.setTime(cal_.getTime().getTime() - timeZoneOffsetMs + tzOffsetMs);
			// Date getters return years since 1900 and zero-based months, so 1900 and 1 are added
			// back.
			utcTime.setYear(date.getYear() + 1900);
			utcTime.setMonth(date.getMonth() + 1);
			utcTime.setDay(date.getDate());
			utcTime.setHour(date.getHours());
			utcTime.setMinute(date.getMinutes());
			utcTime.setSecond(date.getSeconds());
			utcTime.setMillisecond(rawDate.getMillisecond());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Closes the fastLock() profiler section opened by the Locked methods, so the label must match
	 * lockWithTrace's.
	 */
	protected void unlock()
	{
		profiler.end("fastUnlock()");
	}

	/**
	 * Closes a section begun with lock(message), using the same message.
	 */
	public void unlock(String message)
	{
		profiler.end(message);
	}

	/**
	 * Ends a read begun under lock(message) (the export's position copy); the section itself is
	 * closed by the matching unlock. Nothing is held for the read, so nothing is released here.
	 */
	public void endRead()
	{
	}

	/**
	 * Returns the stored reference itself, which setYawSolution later overwrites in place.
	 */
	public Measurement getYawSolutionLocked()
	{
		try
		{
			lockWithTrace("fastLock()");
			return this.yawSolution;
		}
		finally
		{
			unlock();
		}
	}

	/**
	 * Creates the owned measurement on first use, then resets it in trial mode or copies data into
	 * it. Unless silent, it is published through SharedSettingsHolder and queued as AE:GEYAW.
	 */
	public void setYawSolution(Measurement data, boolean silent)
	{
		try
		{
			if (this.yawSolution == null)
				this.yawSolution = new Measurement();

			if (License.isTrial())
			{
				this.yawSolution.reset();
			}
			else
			{
				this.yawSolution.copyFrom(data);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (!silent)
		{
			// Oznámení o změně údajů
			SharedSettingsHolder.setShared(this.yawSolution);
			AsyncEventDispatcher.getInstance().queueEvent(false, "AE:GEYAW", SharedSettingsHolder.getShared());
		}
	}

	/**
	 * Interface entry to lockWithTrace; callers pair it with unlock(message).
	 */
	@Override
	public SolutionManager lock(String message)
	{
		return lockWithTrace(message);
	}

	/**
	 * A validity check with a side effect: state 1 older than limitMillis since the last
	 * applySolution drops to 2 until the next valid fix. For example, last update at 10,000 ms,
	 * now 14,500 ms, limit 4,000: the elapsed 4,500 exceeds the limit, so the state becomes 2 and
	 * false is returned. States 2 and 3 return false.
	 */
	protected boolean isFresh(long limitMillis)
	{
		// Po vypršení limitu řešení přestává být platné
		if (positionState == 1)
		{
			if ((System.currentTimeMillis() - lastUpdateTime) > limitMillis)
				positionState = 2;
		}

		return positionState == 1;
	}

	/**
	 * When the solution is fresh and not ST_INVALID_FIX, fills data and returns true. Otherwise
	 * marks data invalid with the status text and speed 0 and returns false. The fill combines raw
	 * and corrected coordinates, plane position, error and DOP slots, time stamps, attitude or
	 * pose, base distance, antenna height and correction source.
	 */
	protected boolean fillSolutionRecord(GpsPosData data)
	{
		FixStatus currentFixType = getFixStatus();
		if (isSolutionValid() && currentFixType != FixStatus.ST_INVALID_FIX)
		{
			data.setValid(true);

			PooledBlhCoord tempCoordBlh = BlhCoordPool.getInstance().obtain();
			tempCoordBlh.setLatitude(getLatitudeValue());
			tempCoordBlh.setLongitude(getLongitudeValue());
			tempCoordBlh.setAltitude(getHeight());

			// Geodetic position receives the raw receiver values, while coordinates receive the
			// corrected blhOrigin.
			data.setGeodeticPosition(tempCoordBlh.getLatitude(), tempCoordBlh.getLongitude(), tempCoordBlh.getAltitude());
			data.setCoordinates(blhOrigin.getLatitude(), blhOrigin.getLongitude(), blhOrigin.getAltitude());
			data.addPosition(xyzCoordinate);
			data.setCorrectionSet(satelliteInfo);

			// Nastavení externího zdroje informací o observacích
			SatelliteInfoSummary externalSource = this.externalSource;
			if (externalSource != null)
			{
				data.setSatelliteCount(externalSource.getSatInView());
				data.setTrackedCount(externalSource.getSatInLock());
			}

			// Nastavení informací ze zdrojů solution
			data.setVerticalError(getDifferentialAge());
			// Vertical error, set just above, comes from the hrms slot via getDifferentialAge, and
			// horizontal error from the vrms slot via getSigma.
			data.setHorizontalError(getSigma());

			// Record hdop takes the pdop slot, vdop the vdop slot, pdop the hdop slot, rms
			// covariance X and data age covariance Y.
			data.setHdop(getVdop());
			data.setVdop(solutionData.getVdop());
			data.setPdop(solutionData.getHdop());
			data.setRms(solutionData.getCovarianceX());
			data.setDataAge(solutionData.getCovarianceY());

			data.setFixStatus(getFixStatus());

			data.setStatusMark(getStatusMark());
			data.setSpeed(getCorrectionAge());
			data.addRawEpoch(utcTime);
			data.addFixedEpoch(new GnssTime(getGpsTime()));
			data.setMeasuredHeight(solutionData.getUndulation());
			data.setSolutionType(SystemConfig.getInstance().getSensorMode());

			// Attitude data takes precedence, and the tilt pose is attached as target only when no
			// attitude exists.
			AttitudeData positionSolution = copyPositionSolution();
			if (positionSolution != null)
			{
				data.setTargetLine(positionSolution);
			}
			else
			{
				data.setTargetLine(null);
				data.setTarget(this.gpsSolution);
			}

			// Nastavení informací ze základní stanice
			data.setAntennaModel(referenceStation);

			// Vzdálenost od referenční stanice
			Point3f orient = data.getOrientation();
			// North receives the 3D distance from the corrected position to the base station;
			// without a station it keeps its prior value.
			if (referenceStation != null)
			{
				orient.north = (float) UnitUtils.distance3d(blhOrigin.getLatitude(), blhOrigin.getLongitude(), blhOrigin.getAltitude(), referenceStation.getBaseLatitude(), referenceStation.getBaseLongitude(), referenceStation.getBaseAltitude());
			}
			// East takes the km/h velocity slot and height the azimuth slot, which holds the geoid
			// separation.
			orient.east = this.getAgeOfCorrection();
			orient.height = solutionData.getAzimuth();

			double antennaHeight = 0;
			GpsConfigManager dataStore = GpsConfigManager.getInstance();
			Settings2 config = dataStore.getConfig();

			// Same receiver-type choice as correctBlh, except type 1 uses
			// getPhaseCenterWithNullAntenna(true) and types other than 0, 1 and 2 leave 0.
			int receiverModelEx = AntennaCodes.resolveType(config.version);
			switch (receiverModelEx)
			{
				case 0:
					antennaHeight = dataStore.getConfig().ephemeris.errorModel.computeError();
					break;

				case 1:
					antennaHeight = dataStore.getAntennaBase().getPhaseCenterWithNullAntenna(true);
					break;

				case 2:
					antennaHeight = AntennaConfig.getInstance().getPhaseCenter();
					break;

				default:
					break;
			}

			data.setLastAntennaHeight(antennaHeight);

			//Set correction source
			data.setEphemerisFilter(correctionSource);

			// Výška z orientace, -9999 pokud není k dispozici
			data.setElevationMask(selectHeight(-9999.0));

			// Limits are copied only from a valid pose, with the pose's own profiler section
			// bracketing the read.
			GeoPose gpsSolution = this.gpsSolution;
			if (gpsSolution != null)
			{
				try
				{
					gpsSolution.getProfiler().begin("FillGPSPositionData");
					if (gpsSolution.isValid())
					{
						data.setHorizontalLimit(gpsSolution.getHorizontalLimit());
						data.setVerticalLimit(gpsSolution.getVerticalLimit());
					}
				}
				finally
				{
					gpsSolution.getProfiler().end("FillGPSPositionData");
				}
			}

			tempCoordBlh.recycle();

			return true;
		}

		data.setValid(false);
		data.setStatusMark(getStatusMark());
		data.setSpeed(0);
		return false;
	}

	/**
	 * Corrected latitude, longitude and altitude plus the current plane coordinates as offsets,
	 * taken without a validity check.
	 */
	protected PointRecord createSnapshot()
	{
		PointRecord copy = new PointRecord();
		copy.latitude = this.blhOrigin.getLatitude();
		copy.longitude = this.blhOrigin.getLongitude();
		copy.altitude = this.blhOrigin.getAltitude();
		copy.localOffset.setDx(xyzCoordinate.getX());
		copy.localOffset.setDy(xyzCoordinate.getY());
		copy.localOffset.setDh(xyzCoordinate.getH());
		return copy;
	}

	/**
	 * Uses source if given, else a pooled record. For a stale or invalid solution it returns null:
	 * a pooled record gets notifyStatus(cause), and a given source is marked invalid with
	 * ST_INVALID_FIX, speed 0 and the status text. A failed fill also returns null. If an
	 * exception occurs, it is printed and the current record is returned.
	 */
	protected GpsPosData buildRecord(GpsPosData source, String cause)
	{
		GpsPosData data = (source != null) ? source : GpsDataPool.getInstance().obtain();

		try
		{
			FixStatus currentFixType = getFixStatus();
			boolean notifyPlease = !isSolutionValid() || currentFixType == FixStatus.ST_INVALID_FIX;
			if (notifyPlease)
			{
				if (source == null)
					data.notifyStatus(cause);
				else
				{
					source.setValid(false);
					source.setFixStatus(FixStatus.ST_INVALID_FIX);
					source.setSpeed(0);
					source.setStatusMark(getStatusMark());
				}
				// A caller-given source has already been updated in place, even though null is
				// returned.
				data = null;
			}
			else
			{
				if (!this.fillSolutionRecord(data))
				{
					if (source == null)
						data.notifyStatus(cause);

					data = null;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Returns to state 3 and clears the solution values, status filter, pose, attitude, yaw, head
	 * flags, both offsets, correction source and satellite list. The inner
	 * setPositionSolution(null, false) may post its own event before the DelayedEvent that is
	 * posted here unless silent.
	 */
	protected void resetSolution(boolean silent)
	{
		try
		{
			positionState = 3;
			solutionData.reset();
			statusFilter.reset();

			if (gpsSolution != null)
				gpsSolution = null;
			setPositionSolution(null, false);

			if (yawSolution != null)
				yawSolution = null;

			synchronized (HeadCorrector.ralveLixLock)
			{
				HeadCorrector.ralveLixLock.valid = false;
			}
			synchronized (HeadCorrector.calriBexLock)
			{
				HeadCorrector.calriBexLock.valid = false;
			}

			if (primaryOffset != null)
			{
				primaryOffset.reset();
				primaryOffset = null;
			}
			if (secondaryOffset != null)
			{
				secondaryOffset.reset();
				secondaryOffset = null;
			}
			if (correctionSource != null)
			{
				correctionSource.reset();
				correctionSource = null;
			}
			if (externalSource != null)
			{
				// The external source stays referenced; only its satellite list is cleared.
				externalSource.setSateInfoList(null);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (!silent)
		{
			// Oznámení o změně údajů
			DelayedEvent maskEvent = new DelayedEvent();
			EventBus.getDefault().post(maskEvent);
		}
	}

	/**
	 * Opens a profiler section labelled message and resets an expired solution silently. For
	 * example, in state 1 with the last update 5 s ago, isFresh drops the state to 2 and returns
	 * false, so resetSolution(true) clears everything without an event. The static instance is
	 * returned.
	 */
	public SolutionManager lockWithTrace(String message)
	{
		profiler.begin(message);

		// Řešení, které přestalo být platné, se resetuje
		if (positionState == 1 && !isSolutionValid() && positionState != 3)
		{
			resetSolution(true);
		}

		return instance;
	}

	/**
	 * Runs the reset inside a fastLock() section; resetLocked passes false, so the DelayedEvent is
	 * posted.
	 */
	public void resetWithFlag(boolean silent)
	{
		try
		{
			lockWithTrace("fastLock()");
			resetSolution(silent);
		}
		finally
		{
			unlock();
		}
	}

	public void resetLocked()
	{
		resetWithFlag(false);
	}

	/**
	 * Copies data into the owned filter, or resets the filter when data is null.
	 */
	public void setStatusFilter(SensorState data)
	{
		if (data != null)
			statusFilter.copyFrom(data);
		else
			statusFilter.reset();
	}

	public String getSolutionTextLocked()
	{
		try
		{
			lockWithTrace("fastLock()");
			return buildSolutionText();
		}
		finally
		{
			unlock();
		}
	}

	/**
	 * Builds the point from the plane holder with Y first, then X, then H, filling target in place
	 * when one is given.
	 */
	protected Point3D fillLocalPosition(Point3D target)
	{
		if (target == null)
			target = new Point3D(xyzCoordinate.getY(), xyzCoordinate.getX(), xyzCoordinate.getH());
		else
			target.setCoords3D(xyzCoordinate.getY(), xyzCoordinate.getX(), xyzCoordinate.getH());

		return target;
	}

	public Point3D getLocalPosition()
	{
		return fillLocalPosition(null);
	}

	public Point3D getOutCoordinates(Point3D target)
	{
		return fillLocalPosition(target);
	}

	public Point3D getLocalPositionLocked()
	{
		try
		{
			lockWithTrace("fastLock()");
			return fillLocalPosition(null);
		}
		finally
		{
			unlock();
		}
	}

	/**
	 * Chooses the long status text. The firmware date is read as year, month and day from its
	 * first eight characters. When the valid solution's display date is in 2012 or later and falls
	 * after that date, getStatusMark is used. Otherwise the text is no-signal for an invalid
	 * solution, or is taken from the status filter mode, and an empty result falls back to
	 * getStatusMark.
	 */
	protected String buildSolutionText()
	{
		String statusText = "";

		// Porovná aktuální datum s datem firmwaru přijímače
		String verDate = ReceiverBase.ensureInstance().deviceInfo.firmwareDate;
		boolean isDateOlder = false;

		// For example, firmware 20200315 with display date 2020-03-15 gives isDateOlder true,
		// because the same day counts, while 2020-03-16 gives false.
		if (verDate.length() >= 8)
		{
			int verYear = UnitUtils.parseInt(verDate.substring(0, 4));
			int verMonth = UnitUtils.parseInt(verDate.substring(4, 6));
			int verDay = UnitUtils.parseInt(verDate.substring(6, 8));

			if (isSolutionValid() && utcTime.getYear() >= 2012)
			{
				if (utcTime.getYear() < verYear)
					isDateOlder = true;
				else if ((utcTime.getYear() == verYear))
				{
					if (utcTime.getMonth() < verMonth)
						isDateOlder = true;
					else if ((utcTime.getMonth() == verMonth))
					{
						if (utcTime.getDay() <= verDay)
							isDateOlder = true;
					}
				}
			}
			else
				isDateOlder = true;
		}
		else
			isDateOlder = true;

		if (!isDateOlder)
			statusText = getStatusMark();
		else
		{
			if (!isSolutionValid())
			{
				statusText = AppHelper.getString(R.string.string_solution_no_signal);
			}
			else
			{
				if (statusFilter.isValid())
				{
					int iMode = statusFilter.getMode();
					// iMode must index emptyInts. Atlas texts are used only for modes 5 and 6
					// with station id 4715.
					if ((iMode >= 0) && iMode < EmptyArrays.emptyInts.length)
					{
						if (((iMode == 5) || (iMode == 6)) && positionState == 1 && getEpochCount() == 4715)
						{
							switch (iMode)
							{
								case 5:
									statusText = AppHelper.getString(R.string.string_solution_gelbd_rtkfloat_atlas);
									break;

								case 6:
									statusText = AppHelper.getString(R.string.string_solution_gelbd_rtkfixed_atlas);
									break;
							}
						}

						// A mode without a special text uses the resource id at emptyInts[iMode].
						if (statusText.isEmpty())
							statusText = AppHelper.getString(EmptyArrays.emptyInts[iMode]);
					}
				}
			}
		}

		statusText = statusText.isEmpty() ? getStatusMark() : statusText;
		return statusText;
	}

	/**
	 * Uses a 4,000 ms freshness limit and may downgrade the state as a side effect.
	 */
	public boolean isSolutionValid()
	{
		return isFresh(4000);
	}

	public boolean isSolutionValidLocked()
	{
		try
		{
			lockWithTrace("fastLock()");
			return isFresh(4000);
		}
		finally
		{
			unlock();
		}
	}

	public boolean isFreshLocked(long limitMillis)
	{
		try
		{
			lockWithTrace("fastLock()");
			return isFresh(limitMillis);
		}
		finally
		{
			unlock();
		}
	}

	/**
	 * Copies the filter into result inside a fastLock() section and returns result's active flag.
	 */
	public boolean copyStatusFilter(SensorState result)
	{
		try
		{
			lockWithTrace("fastLock()");

			statusFilter.isValid();
			result.copyFrom(statusFilter);
			return result.active;
		}
		finally
		{
			unlock();
		}
	}

	/**
	 * Short status text. Modes other than 5 and 6 take a resource id and color flag from their
	 * emptyIntMatrix row. Modes 5 and 6 get special texts only on a valid fix with id 4715. When
	 * no id results, fix status ordinals 0 to 5 choose a text, and "?" stays for any other
	 * ordinal. A color flag of 0 wraps the text, so T becomes [T].
	 */
	public String getStatusText()
	{
		String result;
		int iRes;
		int iToColor;

		if (statusFilter.isValid())
		{
			int iMode = statusFilter.getMode();

			if (iMode != 5 && iMode != 6)
			{
				if (iMode >= 0 && iMode < EmptyArrays.emptyIntMatrix.length)
				{
					iRes = EmptyArrays.emptyIntMatrix[iMode][0];
					iToColor = EmptyArrays.emptyIntMatrix[iMode][1];
				}
				else
				{
					iRes = -1;
					iToColor = -1;
				}
			}
			else
			{
				// Atlas řešení jen u základny 4715
				if (positionState == 1 && getEpochCount() == 4715)
				{
					if (iMode == 5)
						iRes = R.string.shortgnssstatus_atlasfloat;
					else if (iMode == 6)
						iRes = R.string.shortgnssstatus_atlasfixed;
					else
						iRes = -1;
				}
				else
				{
					iRes = -1;
				}
				iToColor = -1;
			}
		}
		else
		{
			iRes = -1;
			iToColor = -1;
		}

		if (iRes < 0)
		{
			switch (getFixStatus().ordinal())
			{
				case 0:
					iRes = R.string.shortgnssstatus_nofix;
					break;

				case 1:
					iRes = R.string.shortgnssstatus_single;
					break;

				case 2:
					iRes = R.string.shortgnssstatus_dgnss;
					break;

				case 3:
					iRes = R.string.shortgnssstatus_fixed;
					break;

				case 4:
					iRes = R.string.shortgnssstatus_float;
					break;

				case 5:
					iRes = R.string.shortgnssstatus_manual;
					break;
			}
		}

		if (iRes < 0)
			result = "?";
		else
		{
			result = AppHelper.getString(iRes);
			if (iToColor == 0)
				result = "[" + result + "]";
		}

		return result;
	}

	/**
	 * A stale solution gives the no-signal text. A fresh one gets a text by fix status ordinal,
	 * and ordinals outside 0 to 5 give an empty string.
	 */
	public String getStatusMark()
	{
		String result;
		if (!isSolutionValid())
			result = AppHelper.getString(R.string.string_solution_no_signal);
		else
		{
			FixStatus mode;
			try
			{
				profiler.begin("GeoGnssData.getStatusMark()");
				mode = getFixStatus();
			}
			finally
			{
				profiler.end("GeoGnssData.getStatusMark()");
			}

			switch (mode.ordinal())
			{
				case 0:
					result = AppHelper.getString(R.string.string_solution_no_signal);
					break;
				case 1:
					result = AppHelper.getString(R.string.string_solution_single);
					break;
				case 2:
					result = AppHelper.getString(R.string.string_solution_dgnss);
					break;
				case 3:
					result = AppHelper.getString(R.string.string_solution_fixed);
					break;
				case 4:
					result = AppHelper.getString(R.string.string_solution_float);
					break;
				case 5:
					result = AppHelper.getString(R.string.string_solution_base);
					break;
				default:
					result = "";
					break;
			}
		}

		return result;
	}

	public FixStatus getFixStatusLocked()
	{
		try
		{
			lockWithTrace("fastLock()");
			return getFixStatus();
		}
		finally
		{
			unlock();
		}
	}

	/**
	 * Returns a new copy of the corrected position blhOrigin, made inside a fastLock() section.
	 */
	public PooledBlhCoord getPositionLocked(PooledBlhCoord buffer)
	{
		try
		{
			this.lockWithTrace("fastLock()");
			return new PooledBlhCoord(this.blhOrigin);
		}
		finally
		{
			this.unlock();
		}
	}

	/**
	 * In trial mode any stored attitude is reset. Otherwise null resets it, and non-null switches
	 * the head mode to 4, copies data into an owned instance and calls expireIfStale. Unless
	 * silent, and only when an attitude object exists, it is published through StateHolder and an
	 * InterruptedStub is posted.
	 */
	public void setPositionSolution(AttitudeData data, boolean silent)
	{
		try
		{
			if (License.isTrial())
			{
				if (positionSolution != null) positionSolution.reset();
			}
			else
			{
				if (data == null)
				{
					if (positionSolution != null)
						positionSolution.reset();
				}
				else
				{
					HeadMode.getInstance().setMode(4);

					if (positionSolution == null)
						positionSolution = new AttitudeData();
					positionSolution.copyFrom(data);
					positionSolution.expireIfStale();
				}

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		AttitudeData positionSolution = this.positionSolution;
		if (positionSolution != null && !silent)
		{
			// Oznámení o změně údajů
			StateHolder.setShared(positionSolution);
			InterruptedStub interruptedStub = new InterruptedStub();
			EventBus.getDefault().post(interruptedStub);
		}
	}

	public GeoPose getGpsSolution()
	{
		return gpsSolution;
	}

	public Measurement getYawSolution()
	{
		return yawSolution;
	}

	/**
	 * Plane Y then X as a 2D point, built inside a fastLock() section.
	 */
	public Point2D getGeodeticLocked()
	{
		try
		{
			this.lockWithTrace("fastLock()");
			return new Point2D(this.xyzCoordinate.getY(), this.xyzCoordinate.getX());
		}
		finally
		{
			this.unlock();
		}
	}

	public String getSolutionText()
	{
		return buildSolutionText();
	}

	public Point2D getEnuCoordinate()
	{
		return new Point2D(this.xyzCoordinate.getY(), this.xyzCoordinate.getX());
	}

	/**
	 * Replaces elevation with primaryOffset's speed when the solution is fresh and the offset code
	 * is nonzero, otherwise returns elevation unchanged. The freshness check may downgrade a stale
	 * state.
	 */
	public double applyPrimaryOffset(double elevation)
	{
		if (isSolutionValid())
		{
			SpeedSentence primaryOffset = this.primaryOffset;
			if (primaryOffset != null && primaryOffset.code != 0)
				elevation = primaryOffset.speed;
		}

		return elevation;
	}

	public SatelliteInfoSummary getExternalSource()
	{
		return externalSource;
	}

	/**
	 * Takes primaryOffset's speed when its code is nonzero, else a finite yaw value, else
	 * elevation, and a NaN choice falls back to elevation. For example, code 0 with finite yaw 1.8
	 * returns 1.8, while code 2 with a NaN speed returns elevation without trying yaw.
	 */
	public double selectHeight(double elevation)
	{
		double replacement;
		SpeedSentence primaryOffset = this.primaryOffset;
		if (primaryOffset != null && primaryOffset.code != 0)
			replacement = primaryOffset.speed;
		else
		{
			Measurement yawSolution = this.yawSolution;
			if (yawSolution != null && yawSolution.isFinite())
				replacement = yawSolution.getValue();
			else
				replacement = elevation;
		}

		if (Double.isNaN(replacement))
			return elevation;

		return replacement;
	}

	// Příprava dat pro uložení pozice
	public GpsPosData fillRecord(GpsPosData target, String textStatus)
	{
		return this.buildRecord(target, textStatus);
	}

	public PointRecord getSnapshot()
	{
		return createSnapshot();
	}

	public PointRecord getSnapshotLocked()
	{
		try
		{
			lockWithTrace("fastLock()");
			return createSnapshot();
		}
		finally
		{
			unlock();
		}
	}

	public BaseStation getReferenceStationLocked()
	{
		try
		{
			lockWithTrace("fastLock()");
			return referenceStation;
		}
		finally
		{
			unlock();
		}
	}

	// Získání aktuálního záznamu pro uložení pozice
	public GpsPosData fillRecordLocked(GpsPosData target, String textStatus)
	{
		// Same as fillRecord inside a fastLock() section. Opening the section may reset a stale
		// solution, after which buildRecord returns null.
		try
		{
			this.lockWithTrace("fastLock()");
			return this.buildRecord(target, textStatus);
		}
		finally
		{
			this.unlock();
		}
	}

	/**
	 * Same pattern as setPrimaryOffset, posting a FinalStub unless silent once an offset object
	 * exists.
	 */
	public void setSecondaryOffset(SatelliteInfo data, boolean silent)
	{
		if (License.isTrial())
		{
			if (secondaryOffset != null)
			{
				secondaryOffset.reset();
			}
		}
		else
		{
			if (data == null)
			{
				if (secondaryOffset != null)
				{
					secondaryOffset.reset();
				}
			}
			else
			{
				if (secondaryOffset == null)
					secondaryOffset = new SatelliteInfo();

				secondaryOffset.copyFrom(data);
			}
		}

		if (secondaryOffset != null && !silent)
		{
			// Oznámení o změně údajů
			FinalStub maskEvent = new FinalStub();
			EventBus.getDefault().post(maskEvent);
		}
	}

}
