package gnss.data;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class Measurement implements Cursor2 {
	protected long timestamp;
	protected double value;
	protected double east, north;
	
	public Measurement() {
		reset();
	}
	
	@Override
	public void reset() {
		// A timestamp of -1 marks "never set"; value, east and north return to 0.
		timestamp = -1;
		value = east = north = 0;
	}

	@Override
	public Cursor2 copy() {
		Measurement copy = new Measurement();
		copy.copyFrom(this);
		return copy;
	}

	@Override
	public boolean copyFrom(Cursor2 src) {
		// The cast is unchecked, so any other Cursor2 type throws ClassCastException.
		Measurement srcm = (Measurement)src;
		value = srcm.value;
		east = srcm.east;
		north = srcm.north;
		timestamp = srcm.timestamp;
		return true;
	}

	@Override
	public boolean isValid() {
		return false;
	}

	/**
	 * @return the value
	 */
	public double getValue() {
		return value;
	}

	/**
	 * @param newVal the value to set
	 */
	public void setValue(double newVal) {
		this.value = newVal;
	}

	public boolean isFinite() {
		// Only a NaN in east or north makes this false. Infinite coordinates pass, and value is
		// never checked.
		return (!Double.isNaN(east) && !Double.isNaN(north));
	}

	/**
	 * @param east the east to set
	 */
	public void setEast(double east) {
		this.east = east;
	}

	/**
	 * @param north the north to set
	 */
	public void setNorth(double north) {
		this.north = north;
	}

	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
