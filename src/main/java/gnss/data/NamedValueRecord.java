/*
 * Three doubles, a validity flag and a text label held in public fields, filled in by other code
 * and duplicated through copy and copyFrom.
 */
package gnss.data;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class NamedValueRecord implements Cursor2 {
	public boolean valid;
	public double first;	
	public double second;
	public double third;
	public String label;
	
	public NamedValueRecord() {
		reset();
	}

	@Override
	public void reset() {
		valid = false;		
		third = second = first = 0.0;
		// The label resets to an empty string rather than null, so readers need no null check
		// unless some code assigns null.
		label = "";
	}

	@Override
	public Cursor2 copy() {
		NamedValueRecord result = new NamedValueRecord();
		result.copyFrom(this);
		return result;
	}

	@Override
	public boolean copyFrom(Cursor2 newData) {
		NamedValueRecord data = (NamedValueRecord)newData;
		valid = data.valid;	
		first = data.first;
		second = data.second;
		third = data.third;
		// Both records then share one String, which is immutable in Java, so assigning the
		// reference gives an independent copy.
		label = data.label;
		return true;
	}

	@Override
	public boolean isValid() {
		return true;
	}


}
