package app.parser;

/**
 * Type 8 line of a map extract (outType 3) with six fields whose name ends with "S":
 * "8|nameS|y|x|...|...". Only the name is exposed, so replaceValue can rename the point.
 */
public class SuffixSRecord
extends SuffixTRecord
{

	// ----------------------------------------------------------------------------------
	public SuffixSRecord( MapParser parser )
	{
		super( parser, 42 );
	}

}
