/*
 * A list of satellite entries, each holding prn, elevation, azimuth and snr, plus a validity flag.
 * copyFrom builds new entries, so a copy and its source never share SatelliteEntry objects.
 */
package gnss.data;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SatelliteList implements Cursor2 {
	public boolean valid;
	
	public List<SatelliteEntry> entries;
	
	public SatelliteList() {
		// The list is created once with initial capacity 16; reset and copyFrom clear it in place
		// instead of replacing it, so callers' references to entries stay attached.
		entries = new ArrayList<SatelliteEntry>(16);
		reset();
	}

	@Override
	public void reset() {
		valid = false;
		entries.clear();
	}

	@Override
	public Cursor2 copy() {
		SatelliteList copy = new SatelliteList();
		copy.copyFrom(this);
		return copy;
	}

	@Override
	public boolean copyFrom(Cursor2 newData) {
		SatelliteList data = (SatelliteList)newData;
		valid = data.valid;
		// Copying a list into itself leaves it empty, because clear runs before the loop reads
		// that same list.
		entries.clear();
		for (SatelliteEntry entry : data.entries) {
			SatelliteEntry copy = new SatelliteEntry();
			copy.prn = entry.prn;
			copy.elevation = entry.elevation;
			copy.azimuth = entry.azimuth;
			copy.snr = entry.snr;
			entries.add(copy);
		}
		return true;
	}

	@Override
	public boolean isValid() {
		return true;
	}
	
	public static final class SatelliteEntry implements Serializable {
		public short prn;
		public float elevation;
		public float azimuth;
		public float snr;
	}
}
