/*
 * Keeps a heading value as a cache item, copied from another HdtSentence after the base state and
 * cleared to zero by reset.
 */
package app.nmea2;

import com.bratania.stxgnsscore.nmeaparser.CacheItem;

/**
 * The true heading of an NMEA HDT sentence, in degrees.
 */
public class HdtSentence extends CacheItem {

	public double heading;

	@Override
	public <T extends CacheItem> void copyFrom(T that) {
		super.copyFrom(that);

		// The base state is copied before the type check, so any other CacheItem type reaches
		// throwNotCompatible only after that copy.
		if (!(that instanceof HdtSentence)) {
			throwNotCompatible();
		}
		heading = ((HdtSentence) that).heading;
	}

	@Override
	public <T extends CacheItem> T createCopy() {
		HdtSentence h = new HdtSentence();
		h.copyFrom(this);
		return (T) h;
	}

	@Override
	public void reset() {
		super.reset();
		heading = 0.0;
	}
}
