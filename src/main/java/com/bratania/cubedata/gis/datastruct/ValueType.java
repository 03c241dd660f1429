package com.bratania.cubedata.gis.datastruct;

import app.files.CodedEnum;

/**Types of values associated with a GIS dataset
 */
public enum ValueType implements CodedEnum {
	/**
	 * Unlike FieldType, unknown codes map to Invalid. Codes must stay unique because fromCode
	 * returns the first match.
	 */
	Invalid(-1), String(0), Integer(1), Decimal(2), Logic(3);
	private static final ValueType[] constants = ValueType.values();

	/**Get an enumeration value for a value code, Invalid if no value has that code. */
	public static ValueType fromCode(int pCode) {
		for (ValueType t : constants) {
			if (t.code == pCode) {
				return t;
			}
		}
		return Invalid;
	}

	private final int code;

	private ValueType(int pCode) {
		code = pCode;
	}

	@Override
	public int code() {
		return code;
	}
}
