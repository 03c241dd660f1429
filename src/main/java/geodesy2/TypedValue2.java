/*
 * Holds a text label, an int type code and a value. The copy constructor rebuilds the value
 * according to AntennaCodes.typeIndex of the type.
 */
package geodesy2;

import unnamed.AntennaCodes;

public final class TypedValue2 {
	public String text;
	public int type;
	public Object value;
	
	public TypedValue2() {
		text = "";
		type = 1;
		value = null;
	}
	
	public TypedValue2(String arg1, int arg2, Object arg3) {
		text = arg1;
		type = arg2;
		value = arg3;
	}
	
	/**
	 * Indexes 1 to 4 expect a Boolean, Integer, Double or String; a null or mismatched value
	 * throws. Any other index resets to type 1 with a null value.
	 */
	public TypedValue2(TypedValue2 arg) {
		text = arg.text;
		type = arg.type;
		
		switch (AntennaCodes.typeIndex(arg.type)) {
			case 1:
				value = new Boolean(((Boolean)arg.value).booleanValue());
				break;
			case 2:
				value = new Integer(((Integer)arg.value).intValue());
				break;
			case 3:
				value = new Double(((Double)arg.value).doubleValue());
				break;
			case 4:
				value = new String((String)arg.value);
				break;
			default:
				type = 1;
				value = null;
		}
	}
}
