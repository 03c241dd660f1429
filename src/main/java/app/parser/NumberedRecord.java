/*
 * Record base whose constructor only forwards the parser and the type id.
 */
package app.parser;

public abstract class NumberedRecord
	extends AbstractRecord
{


	// ----------------------------------------------------------------------------------
	public NumberedRecord( MapParser parser, int t )
	{
		super( parser, t );
	}

}
