/*
 * Cursor2 state holding one string: reset empties it, copy and copyFrom duplicate it, and isValid
 * always passes.
 */
package app.nmea3;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class NmeaTextE implements Cursor2 {
	public String text = "";

	@Override
	public void reset() {
		text = "";
	}

	@Override
	public Cursor2 copy() {
		NmeaTextE output = new NmeaTextE();
		output.text = text;
		return output;
	}

	@Override
	public boolean copyFrom(Cursor2 in) {
		// The argument must be an NmeaTextE, or the cast throws.
		text = ((NmeaTextE) in).text;
		return true;
	}

	@Override
	public boolean isValid() {
		return true;
	}

}
