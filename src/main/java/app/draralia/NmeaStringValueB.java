/*
 * Holds one public String as a ParserState.Cursor2. It starts as "" and reset sets it back to "".
 * copyFrom casts its argument to NmeaStringValueB, so another Cursor2 type throws
 * ClassCastException. isValid always returns true.
 */
package app.draralia;

import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class NmeaStringValueB implements ParserState.Cursor2 {
	public String text;
	
	public NmeaStringValueB() {
		text = "";
	}
	
	@Override
	public void reset() {
		text = "";
	}

	@Override
	public ParserState.Cursor2 copy() {
		NmeaStringValueB result = new NmeaStringValueB();
		result.text = this.text;
		return result;
	}

	@Override
	public boolean copyFrom(ParserState.Cursor2 other) {
		text = ((NmeaStringValueB)other).text;
		return true;
	}
	
	@Override
	public boolean isValid() {
		return true;
	}
}
