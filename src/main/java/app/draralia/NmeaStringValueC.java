/*
 * Holds one public String as a ParserState.Cursor2. It starts as "" and reset sets it back to "".
 * copyFrom casts its argument to NmeaStringValueC, so another Cursor2 type throws
 * ClassCastException. isValid always returns true.
 */
package app.draralia;

import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class NmeaStringValueC implements ParserState.Cursor2 {
	public String text;
	
	public NmeaStringValueC() {
		text = "";
	}
	
	@Override
	public void reset() {
		text = "";
	}

	@Override
	public ParserState.Cursor2 copy() {
		NmeaStringValueC result = new NmeaStringValueC();
		result.text = this.text;
		return result;
	}

	@Override
	public boolean copyFrom(ParserState.Cursor2 other) {
		text = ((NmeaStringValueC)other).text;
		return true;
	}
	
	@Override
	public boolean isValid() {
		return true;
	}
}
