/*
 * Holds one public int as a ParserState.Cursor2. reset sets it to 0 and copy and copyFrom
 * duplicate it. copyFrom casts its argument to NmeaIntValue, so any other Cursor2 type throws
 * ClassCastException.
 */
package app.draralia;

import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class NmeaIntValue implements ParserState.Cursor2 {
	public int value;
	
	public NmeaIntValue() {
		value = 0;
	}
	
	@Override
	public void reset() {
		value = 0;
	}

	@Override
	public ParserState.Cursor2 copy() {
		NmeaIntValue result = new NmeaIntValue();
		result.value = this.value;
		return result;
	}

	@Override
	public boolean copyFrom(ParserState.Cursor2 other) {
		value = ((NmeaIntValue)other).value;
		return true;
	}
	
	@Override
	public boolean isValid() {
		return true;
	}
}
