/*
 * Holds a time as hour, minute and hundredths of a second, and parses it from text.
 */
package app.nmea2;

import app.text.NativeString;

public class TimeOfDay {

	public byte hour;
	public byte minute;
	public short centiseconds;

	public TimeOfDay() {
		reset();
	}

	public void copyFrom(TimeOfDay other) {
		hour = other.hour;
		minute = other.minute;
		centiseconds = other.centiseconds;
	}

	public boolean parse(NativeString timeStr) {
		reset();
		// parse resets first, so any failure leaves zero in all three fields. For "123045.50" it
		// reads hour 12, minute 30 and seconds 45.5, clamps the seconds to 0 through 59.99999999,
		// and floors 4550.0 to 4550.
		if (timeStr == null || timeStr.getLength() < 6) {
			return false;
		}
		try {
			hour = (byte) (timeStr.parseIntRange(0, 2) & 0xFF);
			minute = (byte) (timeStr.parseIntRange(2, 4) & 0xFF);
			double sec = Math.min(59.99999999, timeStr.parseDoubleRange(4, 9));
			sec = Math.max(0.0, sec) * 100.0;
			centiseconds = (short) Math.floor(sec);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public void reset() {
		minute = 0;
		hour = 0;
		centiseconds = 0;
	}
}
