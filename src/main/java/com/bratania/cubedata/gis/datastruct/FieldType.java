package com.bratania.cubedata.gis.datastruct;

import app.files.CodedEnum;

/**Types of fields that are part of a GIS dataset
 */
public enum FieldType implements CodedEnum {
	/**
	 * Codes are not contiguous, and lookup is by code, not ordinal, so codes must stay unique.
	 * fromCode turns unknown codes into Generic; only -1 gives Invalid.
	 */
	Invalid(-1),
	Generic(1),
	EntityName(5),
	EntityCode(6),

	Date(20),
	Time(21),

	Photo1(30),
	Photo2(31),
	Photo3(32),
	Photo4(33),
	Photo5(34),

	Latitude(40),
	Longitude(41),
	GPSAltitude(42);

	private static final FieldType[] constants = FieldType.values();

	/**Get an enumeration value for a field code, Generic if no value has that code. */
	public static FieldType fromCode(int pCode) {
		for (FieldType t : constants) {
			if (t.code == pCode) {
				return t;
			}
		}
		return Generic;
	}

	private final int code;

	FieldType(int pCode) {
		code = pCode;
	}

	@Override
	public int code() {
		return code;
	}
}
