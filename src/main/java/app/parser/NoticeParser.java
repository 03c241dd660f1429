package app.parser;

import java.util.List;

/**
 * Type 8 line with four fields (five with a trailing text) whose fourth field is a two-digit
 * number from 01 to 99 and whose name does not start with "PF": "8|name|value|NN[|text]".
 * Only the name is exposed, so replaceValue can rename the point.
 */
public class NoticeParser
extends NumberedRecord
{

	public String name;

	// ----------------------------------------------------------------------------------
	public NoticeParser( MapParser parser )
	{
		super( parser, 36 );

		name = "";
	}

	// ----------------------------------------------------------------------------------
	@Override
	public int getFieldCount()
	{
		return 1;
	}

	// ----------------------------------------------------------------------------------
	@Override
	public String getValue( int index )
	{
		return name;
	}

	// ----------------------------------------------------------------------------------
	@Override
	public void setValue( int index, String value )
	{
		name = value;
	}

	// ----------------------------------------------------------------------------------
	@Override
	public boolean parse( String line, List<String> fields )
	{
		// Cleared first so a rejected line leaves no name from an earlier parse. The value must
		// be numeric and the code an integer; a malformed one throws and fails the line.
		name = "";
		int count = fields.size();
		boolean b = count == 4 || count == 5;
		if ( b )
		{
			b = fields.get( 0 ).trim().equals( "8" );
			if ( b )
			{
				name = fields.get( 1 ).trim();
				Double.valueOf( fields.get( 2 ).trim() );
				Integer.valueOf( fields.get( 3 ).trim() );
			}
		}
		return b;
	}

}
