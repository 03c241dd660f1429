/*
 * Five float values in public fields, set to zero by the constructor and by reset. copy and
 * copyFrom duplicate all five, and copyFrom throws ClassCastException for any other record type.
 */
package gnss.data;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class FloatRecord implements Cursor2 {
	public float x;
	public float y;
	public float z;
	public float v;
	public float w;
	
	public FloatRecord() {
		reset();
	}

	@Override
	public void reset() {
		x = 0;
		y = 0;
		z = 0;
		v = 0;
		w = 0;
	}

	@Override
	public Cursor2 copy() {
		FloatRecord newRec = new FloatRecord();
		newRec.copyFrom(this);
		return newRec;
	}

	@Override
	public boolean copyFrom(Cursor2 srcobj) {
		FloatRecord src = (FloatRecord)srcobj;
		x = src.x;
		y = src.y;
		z = src.z;
		v = src.v;
		w = src.w;
		return true;
	}

	@Override
	public boolean isValid() {
		return true;
	}

}
