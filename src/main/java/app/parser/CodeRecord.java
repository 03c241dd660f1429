/*
 * Holds one coded point line: a code text plus a coordinate pair, parsed from exactly four fields
 * whose first field is 8. The mode only chooses the record type id passed to the base class,
 * because the mode 0 branch and the fallthrough path of each method do the same work. Only the
 * text is exposed as an editable field, so value replacement never touches the coordinates.
 */
package app.parser;

import app.files.Point2D;
import java.util.List;

public class CodeRecord
extends NumberedRecord
{

	public final int mode;

	public Point2D value;

	public String text;

	// ----------------------------------------------------------------------------------
	@Override
	public int getFieldCount()
	{
		return 1;
	}

	// ----------------------------------------------------------------------------------
	public CodeRecord( MapParser parser, int mode )
	{
		// Mode 1 gives type id 38 and any other mode gives 41; MapParser creates records in both
		// mode 1 and mode 0.
		super( parser, mode != 1 ? 41 : 38 );

		this.mode = mode;

		// Starts with an empty text and a new Point2D, so getValue and the coordinate fields are
		// set before any parse.
		reset();
	}

	// ----------------------------------------------------------------------------------
	@Override
	public boolean parse( String s, List list )
	{

		switch ( mode )
		{

			case 0:
				// Resetting first means a rejected line leaves an empty text and a new Point2D
				// instead of data from an earlier line.
				reset();
				boolean b = list.size() == 4;
				if ( b )
				{
					b = ( (String) list.get( 0 ) ).trim().equals( "8" );
					if ( b )
					{
						text = ( (String) list.get( 1 ) ).trim();
						// From here on, text names this local variable. The field keeps trimmed
						// field 1, field 2 becomes y and field 3 becomes x. A non-numeric value
						// throws NumberFormatException to the caller.
						String text = ( (String) list.get( 2 ) ).trim();
						value.yCoord = Double.valueOf( text );
						text = ( (String) list.get( 3 ) ).trim();
						value.xCoord = Double.valueOf( text );
					}
				}
				return b;
		}
		reset();
		boolean b = list.size() == 4;
		if ( b )
		{
			b = ( (String) list.get( 0 ) ).trim().equals( "8" );
			if ( b )
			{
				text = ( (String) list.get( 1 ) ).trim();
				String text = ( (String) list.get( 2 ) ).trim();
				value.yCoord = Double.valueOf( text );
				text = ( (String) list.get( 3 ) ).trim();
				value.xCoord = Double.valueOf( text );
			}
		}
		return b;
	}

	// ----------------------------------------------------------------------------------
	@Override
	public String getValue( int index )
	{
		switch ( mode )
		{

			case 0:
				return text;
		}
		// The index is ignored, because getFieldCount reports a single field.
		return text;
	}

	// ----------------------------------------------------------------------------------
	@Override
	public void setValue( int input, String output )
	{
		switch ( mode )
		{

			case 0:
				text = output;
				return;

		}
		text = output;
	}

	// ----------------------------------------------------------------------------------
	public void reset()
	{
		switch ( mode )
		{

			case 0:
				text = "";
				value = new Point2D();
				return;
		}
		text = "";
		value = new Point2D();
	}

}
