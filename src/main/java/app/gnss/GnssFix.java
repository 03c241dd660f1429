package app.gnss;

import com.bratania.stxgnsscore.nmeaparser.CacheItem;

/**
 * Cached fix values.
 * <p>
 * {@link #reset()} sets the strings to empty, most doubles to NaN and the
 * counters to zero.
 */
public class GnssFix extends CacheItem
{
	public String time;
	public String date;
	public String status;

	/** NaN if unknown. */
	public double latitude;
	/** NaN if unknown. */
	public double longitude;
	/** NaN if unknown. */
	public double altitude;

	/** NaN if unknown. */
	public double speed;
	public double course;
	public double magneticVariation;

	public String mode;
	public double hdop;
	public double vdop;
	public double pdop;

	public String sentenceId;

	public int satellites;
	public int fixQuality;
	public int checksumOk;
	public int lapCount;
	public int rangeCount;
	public int ageCount;
	public int stationCount;

	public int flags;


	@Override
	public void copyFrom(CacheItem source)
	{
		super.copyFrom(source);
		// super.copyFrom runs before the type check. The return keeps the cast below from running
		// if throwNotCompatible comes back normally.
		if(!(source instanceof GnssFix))
		{
			super.throwNotCompatible();
			return;
		}
		GnssFix sourceFix = (GnssFix)source;

		time = sourceFix.time;
		date = sourceFix.date;
		status = sourceFix.status;

		latitude = sourceFix.latitude;
		longitude = sourceFix.longitude;
		altitude = sourceFix.altitude;

		speed = sourceFix.speed;
		course = sourceFix.course;
		magneticVariation = sourceFix.magneticVariation;

		mode = sourceFix.mode;
		hdop = sourceFix.hdop;
		vdop = sourceFix.vdop;
		pdop = sourceFix.pdop;

		sentenceId = sourceFix.sentenceId;

		satellites = sourceFix.satellites;
		fixQuality = sourceFix.fixQuality;
		checksumOk = sourceFix.checksumOk;
		lapCount = sourceFix.lapCount;
		rangeCount = sourceFix.rangeCount;
		ageCount = sourceFix.ageCount;
		stationCount = sourceFix.stationCount;

		flags = sourceFix.flags;
	}


	@SuppressWarnings("unchecked")
	@Override
	public <T extends CacheItem> T createCopy()
	{
		GnssFix copy = new GnssFix();
		copy.copyFrom(this);
		// Unchecked: the caller's T must be GnssFix or a supertype, otherwise a ClassCastException
		// arises at the call site.
		return (T)copy;
	}


	/**
	 * Clears the fields for a new record and keeps the update count in code.
	 */
	public void beginUpdate()
	{
		int n = code;
		reset();
		code = n;
	}

	@Override
	public void reset()
	{
		super.reset();

		time = "";
		date = "";
		status = "";

		latitude = Double.NaN;
		longitude = Double.NaN;
		altitude = Double.NaN;

		speed = Double.NaN;
		// course and magneticVariation reset to 0, not NaN, so a reset value cannot be told from a
		// real zero.
		course = 0;
		magneticVariation = 0;

		mode = "";
		hdop = Double.NaN;
		vdop = Double.NaN;
		pdop = Double.NaN;

		sentenceId = "";

		satellites = 0;
		fixQuality = 0;
		checksumOk = 0;
		lapCount = 0;
		rangeCount = 0;
		ageCount = 0;
		stationCount = 0;

		flags = 0;
	}


	/**
	 * Returns true if none of latitude, longitude, altitude, hdop, vdop
	 * and pdop is NaN.
	 */
	public boolean hasFullPosition()
	{
		// speed, course and the counters are not part of this check.
		return !Double.isNaN(latitude) && !Double.isNaN(longitude)
				&& !Double.isNaN(altitude) && !Double.isNaN(hdop) && !Double.isNaN(vdop) && !Double.isNaN(pdop);
	}
}
