/*
 * Maps survey device kinds to fixed integer codes for storage; fromCode turns any unmatched code,
 * such as 5, into Invalid.
 */
package com.bratania.cube.config;

public enum SurveyDeviceType
{
	Invalid(0),
	Auto(1),
	GPS(10),
	TPS(20);

	private final int code;
	
	private SurveyDeviceType(int code)
	{
		this.code = code;
	}
	
	public static SurveyDeviceType fromCode(int code)
	{
		for (SurveyDeviceType s : values)
		{
			if (s.code == code)
				return s;
		}
		return Invalid;
	}

	public int getCode()
	{
		return this.code;
	}

	/**
	 * Filled once, so fromCode does not clone the values() array on every call.
	 */
	private static final SurveyDeviceType[] values = SurveyDeviceType.values();
}
