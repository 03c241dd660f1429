/*
 * Base for records with no editable fields: the field count is zero, values are null and writes
 * are ignored.
 */
package app.parser;

public abstract class EmptyRecord
extends AbstractRecord
{

	@Override
	public int getFieldCount()
	{
		return 0;
	}

	public EmptyRecord( MapParser parser, int t )
	{
		super( parser, t );
	}

	@Override
	public String getValue( int index )
	{
		return null;
	}

	@Override
	public void setValue( int index, String value )
	{
	}

}
