/*
 * Enumerates angle units, each tagged with a fixed integer code that getCode exposes so a unit can
 * be stored as a number and restored through fromCode.
 */
package angle;

import app.files.CodedEnum;

public enum AngleUnit
implements CodedEnum
{

	Invalid(-1),
	Rad(0),
	Deg(1),
	DMS(2),
	Gon(3),
	Mil(4);

	//==============================================================================================================================
	private final int code;
	/**
	 * Cached once, because values() returns a new array on every call, so each fromCode lookup
	 * scans this same array.
	 */
	private static final AngleUnit[] values = values();

	//------------------------------------------------------------------------------------------------------------------------------
	public static AngleUnit fromCode( int code )
	{

		for ( AngleUnit value : values )
		{
			if ( value.code == code )
			{
				return value;
			}
		}

		// Unknown codes fall back to Deg: fromCode(7) returns Deg, while fromCode(-1) matches
		// Invalid.
		return Deg;
	}

	//------------------------------------------------------------------------------------------------------------------------------
	AngleUnit( int code )
	{
		this.code = code;
	}

	//------------------------------------------------------------------------------------------------------------------------------
	@Override
	public int getCode()
	{
		return code;
	}

}
