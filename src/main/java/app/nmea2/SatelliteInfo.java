/*
 * Holds one satellite's record: a TimeOfDay, status, elevation, azimuth, snr, doppler, system,
 * signal and prn numbers, pseudorange, a type letter and a tracked flag. After the type check,
 * copyFrom copies every field, with the time going into this record's own TimeOfDay. createCopy
 * builds a new record through copyFrom.
 */
package app.nmea2;

import com.bratania.stxgnsscore.nmeaparser.CacheItem;

public class SatelliteInfo extends CacheItem {

	public TimeOfDay time;
	public char status;
	public double elevation;
	public double azimuth;
	public double snr;
	public double doppler;
	public int system;
	public int signal;
	public int prn;
	public double pseudorange;
	public char type;
	public boolean tracked;

	public SatelliteInfo() {
		time = new TimeOfDay();
	}

	@Override
	public <T extends CacheItem> void copyFrom(T that) {
		super.copyFrom(that);

		if (!(that instanceof SatelliteInfo)) {
			throwNotCompatible();
		}
		SatelliteInfo s = (SatelliteInfo) that;
		time.copyFrom(s.time);
		status = s.status;
		elevation = s.elevation;
		azimuth = s.azimuth;
		snr = s.snr;
		doppler = s.doppler;
		system = s.system;
		signal = s.signal;
		prn = s.prn;
		pseudorange = s.pseudorange;
		type = s.type;
		tracked = s.tracked;
	}

	@Override
	public <T extends CacheItem> T createCopy() {
		SatelliteInfo s = new SatelliteInfo();
		s.copyFrom(this);
		return (T) s;
	}

	@Override
	public void reset() {
		super.reset();
		time.reset();
		status = 'V';
		elevation = 0.0;
		azimuth = 0.0;
		snr = 0.0;
		doppler = 0.0;
		// system, signal and prn reset to 1 rather than 0, type resets to 'N' and status to 'V'.
		system = 1;
		signal = 1;
		prn = 1;
		pseudorange = 0.0;
		type = 'N';
		tracked = false;
	}
}
