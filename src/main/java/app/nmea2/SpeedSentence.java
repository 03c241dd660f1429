/*
 * Holds a single speed value with the shared copy protocol: copyFrom checks the source type after
 * the base copy and takes speed, and reset sets speed to 0.0.
 */
package app.nmea2;

import com.bratania.stxgnsscore.nmeaparser.CacheItem;

public class SpeedSentence extends CacheItem {

	public double speed;

	@Override
	public <T extends CacheItem> void copyFrom(T that) {
		super.copyFrom(that);

		if (!(that instanceof SpeedSentence)) {
			throwNotCompatible();
		}
		speed = ((SpeedSentence) that).speed;
	}

	@Override
	public <T extends CacheItem> T createCopy() {
		SpeedSentence speedSentence = new SpeedSentence();
		speedSentence.copyFrom(this);
		return (T) speedSentence;
	}

	@Override
	public void reset() {
		super.reset();
		speed = 0.0;
	}
}
