/*
 * Converts lengths between meters, US survey feet and international feet, and can parse a numeric
 * string before converting. A conversion between the two feet passes through meters: the value is
 * multiplied by the meter length of the source foot, then by the feet per meter of the target.
 */
package angle;

import util.NumberParser;

public final class UnitConverter
{

	//------------------------------------------------------------------------------------------------------------------------------
	public static double convert( double value, LengthUnit fromUnit, LengthUnit toUnit )
	{

		// NaN is returned unchanged. Invalid as either unit also leaves the value unchanged,
		// because it reaches a default branch.
		if ( Double.isNaN( value ) )
		{
			return value;
		}

		switch ( toUnit )
		{

			case IntFoot:
				switch ( fromUnit )
				{

					//--- US Foot
					case USFoot:
						// A US survey foot is 1200/3937 m, and 1/0.3048 international feet make a
						// meter, so 1 US foot gives about 1.000002 international feet.
						value *= 0.3048006096012192;
						value *= 3.280839895013123;
						break;

					//--- Meter
					case Meter:
						value *= 3.280839895013123;
						break;

					//--- International Foot
					case IntFoot:
						break;

					default:
						break;
				}
				break;

			case Meter:
				switch ( fromUnit )
				{

					//--- US Foot
					case USFoot:
						// 1 US foot gives 0.3048006096 m.
						value *= 0.3048006096012192;
						break;

					//--- International Foot
					case IntFoot:
						value *= 0.3048;
						break;

					//--- Meter
					case Meter:
						break;

					default:
						break;
				}
				break;

			case USFoot:
				switch ( fromUnit )
				{

					//--- Meter
					case Meter:
						// A meter holds 3937/1200 US feet, so 1 m gives 3.2808333 US feet.
						value *= 3.2808333333333333;
						break;

					//--- International Foot
					case IntFoot:
						value *= 0.3048;
						value *= 3.2808333333333333;
						break;

					//--- US Foot
					case USFoot:
						break;

					default:
						break;
				}
				break;

			default:
				break;
		}

		return value;
	}

	//------------------------------------------------------------------------------------------------------------------------------
	public static double parseAndConvert( String valueString, LengthUnit fromUnit, LengthUnit toUnit )
	{
		// Passes 0 to NumberParser where parseAndConvertWithDefault passes the caller's default.
		return convert( NumberParser.parse( valueString, 0 ), fromUnit, toUnit );
	}

	//------------------------------------------------------------------------------------------------------------------------------
	public static double parseAndConvertWithDefault( String valueString, LengthUnit fromUnit, LengthUnit toUnit, double defaultValue )
	{
		return convert( NumberParser.parse( valueString, defaultValue ), fromUnit, toUnit );
	}

}
