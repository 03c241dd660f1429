/*
 * Lists length units with stable integer codes (Meter 0, USFoot 1, IntFoot 2, Invalid -1), and
 * fromCode restores a unit from a stored code.
 */
package angle;

import app.files.CodedEnum;

public enum LengthUnit
implements CodedEnum
{

	Invalid(-1),
	Meter(0),
	USFoot(1),
	IntFoot(2);

	//==============================================================================================================================
	private final int code;
	/**
	 * Cached so that fromCode does not clone the constants array on each lookup.
	 */
	private final static LengthUnit[] values = values();

	//------------------------------------------------------------------------------------------------------------------------------
	public static LengthUnit fromCode( int code )
	{

		for ( LengthUnit value : values )
		{
			if ( value.code == code )
			{
				return value;
			}
		}

		// Unrecognized codes default to Meter, so fromCode(5) returns Meter, while -1 still maps
		// to Invalid.
		return Meter;
	}

	//------------------------------------------------------------------------------------------------------------------------------
	LengthUnit( int code )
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
