package app.parser;

import java.util.List;

/**
 * Type 8 line of a map extract (outType 3) with six fields whose name ends with "T":
 * "8|nameT|y|x|...|...". Only the name is exposed, so replaceValue can rename the point.
 */
public class SuffixTRecord
extends NumberedRecord
{

	public String name;

	// ----------------------------------------------------------------------------------
	public SuffixTRecord( MapParser parser )
	{
		this( parser, 40 );
	}

	// The "S" line differs only in its type id (SuffixSRecord).
	protected SuffixTRecord( MapParser parser, int type )
	{
		super( parser, type );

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
		// Cleared first so a rejected line leaves no name from an earlier parse. The two
		// coordinates must be numeric; a malformed one throws and fails the line.
		name = "";
		boolean b = fields.size() == 6;
		if ( b )
		{
			b = fields.get( 0 ).trim().equals( "8" );
			if ( b )
			{
				name = fields.get( 1 ).trim();
				Double.valueOf( fields.get( 2 ).trim() );
				Double.valueOf( fields.get( 3 ).trim() );
			}
		}
		return b;
	}

}
