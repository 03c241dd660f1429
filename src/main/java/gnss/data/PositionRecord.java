/*
 * Plane position (northing, easting, altitude) plus fixed, corrected and stale flags in public
 * fields. reset sets every field to zero or false.
 */
package gnss.data;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class PositionRecord implements Cursor2 {
	public boolean valid;
	public double northing;
	public double easting;
	public double altitude;
	public boolean fixed;
	public boolean corrected;
	public boolean stale;
	
	public PositionRecord() {
		reset();
	}

	@Override
	public void reset() {
		valid = false;
		northing = 0;
		easting = 0;
		altitude = 0;
		fixed = false;
		corrected = false;
		stale = false;
	}

	@Override
	public Cursor2 copy() {
		PositionRecord newRec = new PositionRecord();
		newRec.copyFrom(this);
		return newRec;
	}

	@Override
	public boolean copyFrom(Cursor2 srcobj) {
		// Throws ClassCastException for a source that is not a PositionRecord; otherwise every
		// field is copied and the result is true.
		PositionRecord src = (PositionRecord)srcobj;
		valid = src.valid;
		northing = src.northing;
		easting = src.easting;
		altitude = src.altitude;
		fixed = src.fixed;
		corrected = src.corrected;
		stale = src.stale;
		return true;
	}

	@Override
	public boolean isValid() {
		return false;
	}

}
