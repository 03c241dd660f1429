/*
 * Holds the same coded angle units as AngleUnit, with the same codes, plus DdotMS with code 5.
 * fromCode maps a stored integer back to a constant by a linear search over the cached values.
 */
package angle;

import app.files.CodedEnum;

public enum ExtendedAngleUnit
implements CodedEnum
{

	Invalid(-1),
	Rad(0),
	Deg(1),
	DMS(2),
	Gon(3),
	Mil(4),
	DdotMS(5);

	//==============================================================================================================================
	private final int code;
	/**
	 * Cached once, because values() returns a new array on every call.
	 */
	private static final ExtendedAngleUnit[] VALUES = values();

	//------------------------------------------------------------------------------------------------------------------------------
	public static ExtendedAngleUnit fromCode( int code )
	{

		for ( ExtendedAngleUnit value : VALUES )
		{
			if ( value.code == code )
			{
				return value;
			}
		}

		// Codes that are not listed, such as 6, map to Deg rather than Invalid; only -1 yields
		// Invalid.
		return Deg;
	}

	//------------------------------------------------------------------------------------------------------------------------------
	ExtendedAngleUnit( int code )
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
