/*
 * Holds a record of satellites in view: a sequence number, a message count and index, satellite
 * counts, a list of ShortFieldSet entries and a signal id. copyFrom wraps its work in a try block
 * and passes any throwable on through sneakyThrow. A type mismatch therefore surfaces as the plain
 * Exception it raises, even though the method declares no checked exceptions.
 */
package app.nmea2;

import com.bratania.stxgnsscore.nmeaparser.CacheItem;
import com.bratania.stxgnsscore.nmeaparser.ShortFieldSet;
import java.util.ArrayList;
import java.util.List;

public class SatelliteViewSentence extends CacheItem {

	public long sequence;
	public short messageCount;
	public int messageIndex;
	public int satellitesInView;
	public short satelliteCount;
	public List<ShortFieldSet> satellites;
	public short signalId;

	public SatelliteViewSentence() {
		// sequence starts at -1, the same value reset restores.
		sequence = -1L;
		satellites = new ArrayList<ShortFieldSet>(36);
		signalId = 0;
	}

	@Override
	public void copyFrom(CacheItem source) {
		try {
			super.copyFrom(source);
			if (!(source instanceof SatelliteViewSentence)) {
				throw new Exception("Copy from non compatible class");
			}
			SatelliteViewSentence satelliteViewSentence = (SatelliteViewSentence) source;
			sequence = satelliteViewSentence.sequence;
			messageCount = satelliteViewSentence.messageCount;
			messageIndex = satelliteViewSentence.messageIndex;
			satellitesInView = satelliteViewSentence.satellitesInView;
			satelliteCount = satelliteViewSentence.satelliteCount;
			satellites.clear();

			int len = satelliteViewSentence.satellites.size();
			for (int i = 0; i < len; i++) {
				// Each entry is passed through its copy() method instead of being added by
				// reference, so this list holds the objects copy() returns, not the source's
				// entries.
				ShortFieldSet shortFieldSet = satelliteViewSentence.satellites.get(i).copy();
				satellites.add(shortFieldSet);
			}
			signalId = satelliteViewSentence.signalId;
		} catch (Throwable thrown) {
			// sneakyThrow never returns normally; the throw keyword only lets the catch block end
			// without a return.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public <T extends CacheItem> T createCopy() {
		SatelliteViewSentence satelliteViewSentence = new SatelliteViewSentence();
		satelliteViewSentence.copyFrom(this);
		return (T) satelliteViewSentence;
	}

	@Override
	public void reset() {
		super.reset();
		sequence = -1L;
		messageCount = 0;
		messageIndex = 0;
		satellitesInView = 0;
		satelliteCount = 0;
		satellites.clear();
		signalId = 0;
	}

	// rethrows any throwable, checked ones included, without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
