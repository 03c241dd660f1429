/*
 * Holds a record with position, date, speed, course, magnetic variation, satellite and fix
 * details, a TimeOfDay and the raw text. The constructor builds the time and sets status, raw and
 * date. copyFrom checks the source type after the base copy and copies each field, and reset
 * returns all fields to fixed defaults.
 */
package app.nmea2;

import com.bratania.stxgnsscore.nmeaparser.CacheItem;

public class RmcSentence extends CacheItem {

	public double latitude;
	public double longitude;
	public String date;
	public int satelliteCount;
	public double speed;
	public double course;
	public double magneticVariation;
	public double hdop;
	public float utcOffset;
	public int day;
	public char status;
	public int month;
	public double year;
	public double seconds;
	public boolean fixed;
	public boolean differential;
	public boolean valid;
	public boolean warned;
	public boolean checked;
	public boolean ready;

	public TimeOfDay time;
	public String raw;

	/**
	 * A new record differs from a reset one: here speed stays 0.0 and day stays 0, while reset
	 * sets speed to 99.9 and day to -1. Call reset when those defaults are needed.
	 */
	public RmcSentence() {
		time = new TimeOfDay();
		status = 'V';
		raw = "";
		date = "";
	}

	@Override
	public void copyFrom(CacheItem source) {
		super.copyFrom(source);

		if (!(source instanceof RmcSentence)) {
			throwNotCompatible();
		}
		RmcSentence rmcSentence = (RmcSentence) source;
		time.copyFrom(rmcSentence.time);
		latitude = rmcSentence.latitude;
		longitude = rmcSentence.longitude;
		// date and raw are assigned by reference, which is enough because String is immutable.
		date = rmcSentence.date;
		satelliteCount = rmcSentence.satelliteCount;
		speed = rmcSentence.speed;
		course = rmcSentence.course;
		magneticVariation = rmcSentence.magneticVariation;
		hdop = rmcSentence.hdop;
		utcOffset = rmcSentence.utcOffset;
		day = rmcSentence.day;
		status = rmcSentence.status;
		month = rmcSentence.month;
		year = rmcSentence.year;
		seconds = rmcSentence.seconds;
		fixed = rmcSentence.fixed;
		differential = rmcSentence.differential;
		valid = rmcSentence.valid;
		warned = rmcSentence.warned;
		checked = rmcSentence.checked;
		ready = rmcSentence.ready;
		raw = rmcSentence.raw;
	}

	@Override
	public <T extends CacheItem> T createCopy() {
		RmcSentence rmcSentence = new RmcSentence();
		rmcSentence.copyFrom(this);
		return (T) rmcSentence;
	}

	@Override
	public void reset() {
		super.reset();
		time.reset();
		latitude = 0.0;
		longitude = 0.0;
		date = "";
		satelliteCount = 0;
		speed = 99.9;
		course = 0.0;
		magneticVariation = 0.0;
		hdop = 0.0;
		utcOffset = 0.0F;
		day = -1;
		status = 'V';
		month = 0;
		year = 0.0;
		seconds = 0.0;
		fixed = false;
		differential = false;
		valid = false;
		warned = false;
		checked = false;
		ready = false;
		raw = "";
	}
}
