/*
 * Holds a record with a mode letter, a fix type, a list of satellite numbers, three dilution
 * values and a system id. copyFrom and reset both work on the single list created in the
 * constructor, clearing and refilling it rather than replacing it.
 */
package app.nmea2;

import com.bratania.stxgnsscore.nmeaparser.CacheItem;
import java.util.ArrayList;

public class SatelliteSentence extends CacheItem {

	public char mode;
	public int fixType;
	public ArrayList<Integer> prns;
	public double pdop;
	public double hdop;
	public double vdop;
	public int systemId;

	public SatelliteSentence() {
		// The list starts with room for 32 entries and grows if more are added.
		prns = new ArrayList<Integer>(32);
	}

	@Override
	public void copyFrom(CacheItem source) {
		super.copyFrom(source);
		if (!(source instanceof SatelliteSentence)) {
			throwNotCompatible();
		}
		SatelliteSentence satelliteSentence = (SatelliteSentence) source;
		mode = satelliteSentence.mode;
		fixType = satelliteSentence.fixType;
		// The source's numbers replace the current list, so the copy matches the source.
		prns.clear();
		prns.addAll(satelliteSentence.prns);
		pdop = satelliteSentence.pdop;
		hdop = satelliteSentence.hdop;
		vdop = satelliteSentence.vdop;
		systemId = satelliteSentence.systemId;
	}

	@Override
	public <T extends CacheItem> T createCopy() {
		SatelliteSentence satelliteSentence = new SatelliteSentence();
		satelliteSentence.copyFrom(this);
		return (T) satelliteSentence;
	}

	@Override
	public void reset() {
		super.reset();
		mode = ' ';
		// fixType resets to 1 and mode to a space, not to zero.
		fixType = 1;
		// Emptying the list here leaves no satellite numbers behind after a reset.
		prns.clear();
		vdop = 0.0;
		hdop = 0.0;
		pdop = 0.0;
		systemId = 0;
	}
}
