/*
 * Coordinate formats keyed by integer code. fromCode scans every value in order and returns
 * NotValid for an unknown code such as 7.
 */
package com.bratania.device.rtk_setting;

import app.files.CodedEnum;

public enum CoordinateFormat implements CodedEnum {

	 NotValid(-1), LLH(0), ENZ(1), ECEF(2);

	 private final int code;
	 /**
	  * The values array is cached once, so lookups do not call values() again each time.
	  */
	 private static final CoordinateFormat[] VALUES = values();

	private CoordinateFormat(int code) {
		this.code = code;
	}

	@Override
	public int getCode() {
		return this.code;
	}

	public static CoordinateFormat fromCode(int code) {
		CoordinateFormat[] formats = VALUES;

		for(CoordinateFormat format : formats) {
			if(code == format.getCode()) {
				return format;
			}
		}

		return NotValid;
	}
}
