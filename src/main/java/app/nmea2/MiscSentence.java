/*
 * Holds a record of mixed fields: status and mode letters, name and comment text, lat/lon/alt and
 * x/y values. It follows the same copy protocol as the other records and adds a reset that
 * restores fixed defaults.
 */
package app.nmea2;

import com.bratania.stxgnsscore.nmeaparser.CacheItem;

public class MiscSentence extends CacheItem {

	public char status;
	public double magneticVar;
	public char mode;
	public String name;
	public String comment;
	public double lat;
	public double lon;
	public double alt;
	public double x;
	public double y;
	public char valid;

	@Override
	public <T extends CacheItem> void copyFrom(T that) {
		super.copyFrom(that);

		if (!(that instanceof MiscSentence)) {
			throwNotCompatible();
		}

		MiscSentence m = (MiscSentence) that;
		status = m.status;
		magneticVar = m.magneticVar;
		mode = m.mode;
		name = m.name;
		comment = m.comment;
		lat = m.lat;
		lon = m.lon;
		alt = m.alt;
		x = m.x;
		y = m.y;
		valid = m.valid;
	}

	@Override
	public <T extends CacheItem> T createCopy() {
		MiscSentence m = new MiscSentence();
		m.copyFrom(this);
		return (T) m;
	}

	@Override
	public void reset() {
		super.reset();
		// status and valid both reset to 'V', and the two strings reset to empty rather than null.
		status = 'V';
		magneticVar = 0.0;
		mode = '?';
		name = "";
		comment = "";
		lat = 0.0;
		lon = 0.0;
		alt = 0.0;
		x = 0.0;
		y = 0.0;
		valid = 'V';
	}
}
