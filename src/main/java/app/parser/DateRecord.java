/*
 * Recognizes a date line under record type id 2: it accepts exactly nine fields whose first field
 * is 0.
 */
package app.parser;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateRecord
extends EmptyRecord
{

	// ----------------------------------------------------------------------------------
	public DateRecord( MapParser parser )
	{
		super( parser, 2 );
	}

	// ----------------------------------------------------------------------------------
	@Override
	public boolean parse( String s, List<String> fields )
	{
		// Any other field count fails at once; an eight-field line returns false.
		boolean success = fields.size() == 9;

		if ( success )
		{

			success = fields.get( 0 ).trim().equals( "0" );

			if ( success )
			{
				String dateString = fields.get( 1 ).trim();

				if ( !dateString.isEmpty() )
				{
					Pattern p = Pattern.compile( "(\\d{2})(\\d{2})(\\d{4})" );
					Matcher m = p.matcher( dateString );

					if ( m.matches() )
					{
						Short.valueOf( m.group( 1 ) );
						Short.valueOf( m.group( 2 ) );
						Short.valueOf( m.group( 3 ) );
					}
				}

				fields.get( 2 ).trim();
				fields.get( 3 ).trim();
				fields.get( 4 ).trim();
				fields.get( 5 ).trim();
				fields.get( 6 ).trim();
				fields.get( 7 ).trim();
				fields.get( 8 ).trim();
			}
		}

		// Success depends only on the field count and the first field, so the date text never
		// changes the result.
		return success;
	}

}
