/*
 * Keeps the text of a four-field line that starts with 7 as its single editable value, under
 * record type id 31.
 */
package app.parser;

import java.util.List;

public class TextRecord
extends AbstractListParser
{

	public String text;

	// ----------------------------------------------------------------------------------
	@Override
	public int getFieldCount()
	{
		return 1;
	}

	// ----------------------------------------------------------------------------------
	public TextRecord( MapParser parser )
	{
		super( parser, 31 );

		text = "";
	}

	// ----------------------------------------------------------------------------------
	@Override
	public String getValue( int index )
	{
		// The index is ignored, because getFieldCount reports one field.
		return text;
	}

	// ----------------------------------------------------------------------------------
	@Override
	public void setValue( int index, String value )
	{
		text = value;
	}

	// ----------------------------------------------------------------------------------
	@Override
	public boolean parse( String line, List<String> fields )
	{
		// Cleared first, so a rejected line leaves an empty text.
		text = "";
		boolean b = fields.size() == 4;
		if ( b )
		{
			b = fields.get( 0 ).trim().equals( "7" );
			if ( b )
			{
				fields.get( 2 ).trim().toUpperCase();
				// Only field 3 is kept; fields 1 and 2 never change the stored text.
				text = fields.get( 3 ).trim();
			}
		}
		return b;
	}

}
