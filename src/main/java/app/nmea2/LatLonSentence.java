/*
 * Holds a latitude/longitude record with hemisphere letters, a time value, status, magnetic
 * variation, a mode letter and four flags. copyFrom runs the base copy, checks the source type,
 * then assigns all thirteen fields. createCopy makes a new instance and fills it through copyFrom.
 */
package app.nmea2;

import com.bratania.stxgnsscore.nmeaparser.CacheItem;

public class LatLonSentence extends CacheItem {

	public double latitude;
	public double longitude;
	public double time;
	public char latHemisphere;
	public char lonHemisphere;
	public char status;
	public double magneticVar;
	public char magHemisphere;
	public char posMode;
	public boolean active;
	public boolean warned;
	public boolean checked;
	public boolean ready;

	@Override
	public <T extends CacheItem> void copyFrom(T that) {
		super.copyFrom(that);

		if (!(that instanceof LatLonSentence)) {
			throwNotCompatible();
		}
		LatLonSentence l = (LatLonSentence) that;
		latitude = l.latitude;
		latHemisphere = l.latHemisphere;
		longitude = l.longitude;
		lonHemisphere = l.lonHemisphere;
		time = l.time;
		status = l.status;
		magneticVar = l.magneticVar;
		magHemisphere = l.magHemisphere;
		posMode = l.posMode;
		active = l.active;
		warned = l.warned;
		checked = l.checked;
		ready = l.ready;
	}

	@Override
	public <T extends CacheItem> T createCopy() {
		LatLonSentence l = new LatLonSentence();
		l.copyFrom(this);
		// The cast to T is not checked at run time, so a caller expecting another type gets a
		// ClassCastException where it uses the result.
		return (T) l;
	}
}
