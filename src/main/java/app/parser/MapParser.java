/*
 * Reads a text file line by line and turns lines into typed records in one shared list. load
 * clears the list, stores the output type and source, then passes each non-empty trimmed line to
 * parseLine. parseLine reads a leading numeric id and dispatches to one parse method per line
 * kind. Each of these splits the line into fields, picks a record class from field counts,
 * keywords and the output type, lets that record parse the fields, and adds it only on success.
 * Some lines extend the last record instead of adding a new one, so line order matters.
 */
package app.parser;

import app.files.FileUtils;
import geodesy2.ProjectionContext;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import unnamed.AntennaCodes;

public class MapParser
{

	/**
	 * Records are kept in file order. Continuation lines inspect the last entry, so this order
	 * must follow the file.
	 */
	private List<AbstractRecord> records;
	private String source;
	/**
	 * Held weakly so the parser does not keep the projection context alive; getMap returns null
	 * once it has been collected.
	 */
	private WeakReference<ProjectionContext> mapRef;

	// ----------------------------------------------------------------------------------
	public MapParser( ProjectionContext map )
	{
		this.mapRef = new WeakReference<>( map );

		source = "";
		// Default output type until load replaces it.
		outType = 2;

		records = new ArrayList<>( 64 );
	}

	// ----------------------------------------------------------------------------------
	private boolean parseCoordinateLine( String s )
	{

		ArrayList<String> fields = new ArrayList<String>();

		// Get fields.
		boolean success = RecordUtils.splitFields( s, fields );

		if ( success )
		{
			AbstractRecord parser = null;

			// Invalid format?
			if ( AntennaCodes.ordinal( outType ) != 1 )
			{
				success = false;
			}
			else
			{
				int totalFields = fields.size();
				success = totalFields > 2;
				if ( success )
				{
					// Simple point?
					boolean simplePoint = totalFields <= 2 || !fields.get( 2 ).contains( "," );
					if ( simplePoint )
					{
						LabelRecord simple = new LabelRecord( this );
						parser = simple;
						success = simple.parse( s, fields );
					}
					else
					{
						GeodeticPointRecord noIndexRecord = new GeodeticPointRecord( this );
						parser = noIndexRecord;
						success = noIndexRecord.parse( s, fields );
					}
				}
			}

			// Success?
			if ( success )
			{
				// Only records that parsed are kept, so a failing line adds nothing.
				records.add( parser );
			}
		}

		return success;
	}

	// ----------------------------------------------------------------------------------
	private boolean parseSurveyLine( String s )
	{
		ArrayList<String> fields = new ArrayList<String>();
		boolean success = RecordUtils.splitFields( s, fields );

		if ( success )
		{
			AbstractRecord parser = null;

			if ( AntennaCodes.ordinal( outType ) != 1 )
			{
				success = false;
			}
			else
			{
				int count = fields.size();

				success = count > 3;
				if ( success )
				{
					// Without a comma in field 2, the id is 8 for four fields or for five fields
					// with a non-numeric last field, 9 for five fields or for six with a
					// non-numeric last field, and 10 otherwise. A comma gives 6. The id is then
					// mapped through AntennaCodes.ordinal.
					int surveyLineType = AntennaCodes.ordinal(
						!fields.get( 2 ).contains( "," )
						? ( count == 4 || ( count == 5 && !RecordUtils.isNumeric( fields.get( 4 ) ) ) )
						? 8
						: count == 5 || ( count == 6 && !RecordUtils.isNumeric( fields.get( 5 ) ) )
						? 9
						: 10
						: 6 );

					// Only the mapped values 5 and 7 have a record class; any other value leaves
					// parser null and the line fails.
					switch ( surveyLineType )
					{

						case 5:
							parser = new ObservationRecord( this );
							break;

						case 7:
							parser = new ObservationRecord( this );
							break;

					}
				}
			}

			if ( success )
			{
				success = parser != null;

				if ( success )
				{
					success = parser.parse( s, fields );

					if ( success )
					{
						records.add( parser );
					}
				}
			}
		}

		return success;
	}

	// ----------------------------------------------------------------------------------
	private boolean parseMeasureLine( String s )
	{

		ArrayList<String> fields = new ArrayList<String>();
		boolean success = RecordUtils.splitFields( s, fields );

		if ( success )
		{
			AbstractRecord parser = null;
			int count = fields.size();
			// The id is 13 for three fields or for four with a non-numeric fourth field, 12 for
			// four fields or for five with a non-numeric fifth field, and 14 otherwise. For
			// example, four fields ending in a number give 12.
			int lengthType = AntennaCodes.ordinal(
					count == 3 || ( count == 4 && !RecordUtils.isNumeric( fields.get( 3 ) ) )
					? 13
					: count == 4 || ( count == 5 && !RecordUtils.isNumeric( fields.get( 4 ) ) )
					? 12
					: 14
			);
			// Only a mapped value of 11 creates a record, and unlike coordinate lines no
			// output-type check applies.
			switch ( lengthType )
			{
				case 11:
					parser = new NamedPairRecord( this );
					break;
			}

			success = parser != null;

			if ( success )
			{
				success = parser.parse( s, fields );

				if ( success )
				{
					records.add( parser );
				}
			}
		}

		return success;
	}

	// ----------------------------------------------------------------------------------
	private boolean parseLengthLine( String s )
	{

		ArrayList<String> fields = new ArrayList<String>();
		boolean success = RecordUtils.splitFields( s, fields );

		if ( success )
		{
			AbstractRecord parser = null;
			int count = fields.size();

			success = count > 2;

			if ( success )
			{

				// The id is 16 for three fields or for four with a non-numeric fourth field,
				// otherwise 15; only a mapped value of 14 yields a LevelRecord.
				int entryType = count == 3 || ( count == 4 && !RecordUtils.isNumeric( fields.get( 3 ) ) ) ? 16 : 15;
				if ( AntennaCodes.ordinal( entryType ) == 14 )
				{
					parser = new LevelRecord( this );
				}
			}
			success = parser != null;

			if ( success )
			{
				success = parser.parse( s, fields );

				if ( success )
				{
					records.add( parser );
				}
			}
		}

		return success;
	}

	// ----------------------------------------------------------------------------------
	private boolean parseLabeledLine( String s )
	{

		ArrayList<String> fields = new ArrayList<String>();
		boolean success = RecordUtils.splitFields( s, fields );

		if ( success )
		{

			int fc = fields.size();
			// Field 1 is read before any count check, so a line with fewer than two fields throws;
			// parseLine catches this and reports failure.
			String text1 = fields.get( 1 );
			int parserId = 1;

			// Try to extract parser ID from text.
			switch ( AntennaCodes.ordinal( outType ) )
			{

				case 1:
				{

					int recordCount = records.size();
					// The type id of the previous record, or 1 when there is none, decides whether
					// this line continues that record.
					int lineType = recordCount < 1 ? 1 : records.get( recordCount - 1 ).typeId;

					// Continuation of the previous record?
					if ( AntennaCodes.ordinal( lineType ) == 4 )
					{
						parserId = 18;
					}

					if ( parserId == 1 )
					{
						if ( fc != 4 )
						{
							// A 13-field line exactly 70 characters long that follows a record of
							// type id 29 is treated as an extension of that record's entry list.
							if ( fc == 13 && s.length() == 70 && lineType == 29 )
							{
								parserId = 30;
							}
						}
						else if ( RecordUtils.isKnownCode( text1 ) )
						{
							parserId = 29;
						}
					}
				}
				break;

				case 2:
				{
					// Output type 2 recognizes header keywords by field count together with field
					// 1, ignoring case. Six fields with DITTA give 25, but DITTA with seven fields
					// stays unrecognized.
					switch ( fc )
					{
						case 6:
							parserId = text1.equalsIgnoreCase( "DITTA" ) ? 25 : parserId;
							break;
						case 7:
							parserId = text1.equalsIgnoreCase( "DISTANZA" ) ? 20 : parserId;
							break;
						case 8:
							parserId = text1.equalsIgnoreCase( "INQUADRAMENTO" ) ? 21 : parserId;
							break;
						case 9:
							parserId = text1.equalsIgnoreCase( "PARTICELLA" ) ? 19 : parserId;
							break;
						case 10:
							parserId = text1.equalsIgnoreCase( "PARTICELLA" ) ? 19 : parserId;
							break;
						case 5:
							parserId = text1.equalsIgnoreCase( "PFCART" ) ? 26 : parserId;
							break;
						case 2:
							parserId = text1.equalsIgnoreCase( "ESTRATTO DI MAPPA" ) ? 22 : text1.equalsIgnoreCase( "ESTRATTO DI MAPPA AGGIORNATO" ) ? 23 : parserId;
							break;
						case 3:
							parserId = text1.equalsIgnoreCase( "DISTORSIONE" ) ? 27 : text1.equalsIgnoreCase( "SCALAORIGINARIA" ) ? 28 : parserId;
							break;
					}
				}
				break;

			}

			// Unrecognized lines are kept as raw lines.
			if ( parserId == 1 )
			{
				// Unrecognized lines get id 17, so they are still parsed and kept.
				parserId = 17;
			}

			// Create parser of detected type.
			AbstractRecord parser = null;
			// The chosen id is mapped through AntennaCodes.ordinal, and the mapped value picks the
			// class; any unlisted value leaves parser null and the line fails.
			switch ( AntennaCodes.ordinal( parserId ) )
			{
				case 16:
					parser = new RawLineParser( this );
					break;
				case 17:
					parser = new DateTimeParser( this );
					break;
				case 18:
					parser = new ParcelRecord( this );
					break;
				case 19:
					parser = new DistanceRecord( this );
					break;
				case 20:
					parser = new InquadramentoParser( this );
					break;
				case 21:
				case 22:
					parser = new MapExtractParser( this );
					break;
				case 24:
					parser = new CompanyRecord( this );
					break;
				case 25:
					parser = new PfCartParser( this );
					break;
				case 26:
					parser = new DistortionRecord( this, 0 );
					break;
				case 27:
					parser = new DistortionRecord( this, 1 );
					break;
				case 28:
					parser = new EntryListParser( this );
					break;
				case 29:
					parser = new RawLineParser( this );
					break;
			}

			// Parser availabile?
			success = parser != null;

			// Parse line fields.
			if ( success )
			{
				success = parser.parse( s, fields );

				// Parsing succeeded?
				if ( success )
				{

					// Line is list extension of other list?
					if ( parserId == 30 )
					{

						// Find original list parser.
						EntryListParser pl2Original = (EntryListParser) findRecord( records.size(), 29 );

						success = pl2Original != null;

						if ( success )
						{
							RawLineParser pl2Parser = (RawLineParser) parser;
							pl2Original.entries.add( pl2Parser );
							pl2Original.entries.size();

							success = true;
						}
					}
					else
					{
						// Line is new list type.
						records.add( parser );
					}
				}
			}
		}

		return success;
	}

	// ----------------------------------------------------------------------------------
	private AbstractRecord findRecord( int index, int id )
	{

		int n = records.size();
		// The index is one-based: findRecord(records.size(), id) checks the last record and
		// returns it only if its type id matches.
		if ( index <= 0 || index > n )
		{
			return null;
		}

		AbstractRecord parser = records.get( index - 1 );

		return parser.typeId == id ? parser : null;
	}

	// ----------------------------------------------------------------------------------
	private boolean parseNumberedLine( String s )
	{

		ArrayList<String> fields = new ArrayList<String>();
		boolean success = RecordUtils.splitFields( s, fields );

		if ( success )
		{

			int fc = fields.size();

			success = fc > 2;

			if ( success )
			{

				// Field 1 must be an integer; otherwise NumberFormatException reaches parseLine
				// and the line fails.
				int t = Integer.valueOf( fields.get( 1 ).trim() );
				AbstractRecord parser = null;
				boolean isNewRecord = false;

				// A number of 1 maps from id 31 and any other number from id 32, both through
				// AntennaCodes.ordinal.
				switch ( AntennaCodes.ordinal( t == 1 ? 31 : 32 ) )
				{

					case 30:
						parser = new TextRecord( this );
						isNewRecord = true;
						break;

					case 31:
						// Number 0 continues the previous record.
						if ( t == 0 )
						{
							// Continuation: the last record must have type id 32. It parses this
							// line in place and is not added again.
							parser = findRecord( records.size(), 32 );
							isNewRecord = false;
						}
						else
						{
							parser = new MultiFieldParser( this );
							isNewRecord = true;
						}
						break;

				}

				success = parser != null;

				// Parse line fields.
				if ( success )
				{
					success = parser.parse( s, fields );

					// Parsing succeeded and is a new list?
					if ( success && ( isNewRecord ) )
					{
						records.add( parser );
					}
				}
			}
		}

		return success;
	}

	// ----------------------------------------------------------------------------------
	private boolean parseValueLine( String s )
	{
		ArrayList<String> fields = new ArrayList<String>();
		boolean success = RecordUtils.splitFields( s, fields );

		if ( success )
		{
			AbstractRecord parser = null;
			int count = fields.size();
			success = count > 3;
			if ( success )
			{
				String text1 = fields.get( 1 ).trim();
				int id = 1;

				// The raw output type 3, not mapped through AntennaCodes, enables case-sensitive
				// suffix checks on field 1. With four fields, % gives 38 and L gives 41; with six
				// fields, T gives 40 and S gives 42.
				if ( outType == 3 )
				{
					if ( count == 4 && text1.endsWith( "%" ) )
					{
						id = 38;
					}
					else if ( count == 4 && text1.endsWith( "L" ) )
					{
						id = 41;
					}
					else if ( count == 6 && text1.endsWith( "T" ) )
					{
						id = 40;
					}
					else if ( count == 6 && text1.endsWith( "S" ) )
					{
						id = 42;
					}
				}

				if ( id == 1 )
				{
					// Counts other than four, or five with a numeric fifth field, pick 33 or 34
					// depending on a PF prefix in field 1; otherwise field 3 decides.
					if ( count != 4 && ( count != 5 || RecordUtils.isNumeric( fields.get( 4 ) ) ) )
					{
						id = text1.toUpperCase().startsWith( "PF" ) ? 33 : 34;
					}
					else
					{
						String text2 = fields.get( 3 );
						// Field 3 must be two numeric characters from 01 to 99. Field 1 pf7 with
						// field 3 07 gives 35, while field 3 7 gives 38.
						boolean c = text2.length() == 2 && RecordUtils.isNumeric( text2 ) && Integer.valueOf( text2 ) >= 1 && Integer.valueOf( text2 ) <= 99;

						id = c
							? ( text1.toUpperCase().startsWith( "PF" )
							? 35 : 36 )
							: 38;
					}
				}

				switch ( AntennaCodes.ordinal( id ) )
				{

					case 32:
						parser = new ExtendedPointRecord( this );
						break;
					case 33:
						parser = new ReferencePointRecord( this );
						break;
					case 34:
						parser = new SurveyPointRecord( this );
						break;
					case 35:
						parser = new NoticeParser( this );
						break;
					case 36:
						parser = new NoteRecord( this );
						break;
					case 37:
						parser = new CodeRecord( this, 1 );
						break;
					case 38:
						parser = new DescriptionRecord( this );
						break;
					case 39:
						parser = new SuffixTRecord( this );
						break;
					case 40:
						parser = new CodeRecord( this, 0 );
						break;
					case 41:
						parser = new SuffixSRecord( this );
						break;
				}

				success = parser != null;

				if ( success )
				{
					success = parser.parse( s, fields );

					if ( success )
					{
						records.add( parser );
					}
				}
			}
		}

		return success;
	}

	// ----------------------------------------------------------------------------------
	private int outType;

	// ----------------------------------------------------------------------------------
	public int replaceValue( String origin, String destination )
	{

		int n = 0;
		for ( AbstractRecord record : records )
		{
			// Records with no fields, such as EmptyRecord subclasses, are never queried because
			// this loop does not run for them. Matching ignores case.
			int b = record.getFieldCount();
			for ( int i = 0; i < b; i++ )
			{
				if ( record.getValue( i ).equalsIgnoreCase( origin ) )
				{
					// Every matching field is replaced, so the count can exceed the number of
					// records.
					record.setValue( i, destination );
					n++;
				}
			}
		}
		return n;
	}

	// ----------------------------------------------------------------------------------
	private boolean parseDateLine( String s )
	{
		ArrayList<String> fields = new ArrayList<String>();
		boolean success = RecordUtils.splitFields( s, fields );

		if ( success )
		{
			AbstractRecord parser = null;

			// Date lines use a different record class for each of two mapped output types; any
			// other type fails.
			switch ( AntennaCodes.ordinal( outType ) )
			{

				case 1:
					parser = new DateRecord( this );
					break;
				case 2:
					parser = new HeaderDateRecord( this );
					break;

			}

			success = parser != null;

			if ( success )
			{
				success = parser.parse( s, fields );

				if ( success )
				{
					records.add( parser );
				}
			}
		}

		return success;
	}

	// ----------------------------------------------------------------------------------
	private boolean parseStationLine( String s )
	{
		ArrayList<String> fields = new ArrayList<String>();
		boolean success = RecordUtils.splitFields( s, fields );

		if ( success )
		{
			AbstractRecord parser = null;

			if ( AntennaCodes.ordinal( outType ) == 1 )
			{
				parser = new StationRecord( this );
			}

			success = parser != null;

			if ( success )
			{
				success = parser.parse( s, fields );

				if ( success )
				{
					records.add( parser );
				}
			}
		}

		return success;
	}

	// ----------------------------------------------------------------------------------
	public String getSource()
	{
		return source;
	}

	// ----------------------------------------------------------------------------------
	public AbstractRecord findNextRecord( int idx, int id )
	{
		int n = records.size();
		// Zero-based, unlike findRecord. It returns the record after idx only when its type id
		// matches, and null when idx is negative or the last index.
		if ( idx < 0 || idx + 1 >= n )
		{
			return null;
		}

		AbstractRecord record = records.get( idx + 1 );

		return record.typeId == id ? record : null;
	}

	// ----------------------------------------------------------------------------------
	private boolean parseLine( String s )
	{

		// The line type is given by up to three leading digits.
		int id = 0;
		int idIndex = 0;

		// Reads at most three leading digits: 123,x gives 123, 8,x gives 8 and 4567 gives 456.
		for ( ; idIndex < 3; ++idIndex )
		{

			if ( idIndex >= s.length() )
			{
				break;
			}

			int c = s.charAt( idIndex );
			if ( c >= '0' && c <= '9' )
			{
				id = id * 10 + c - '0';

				continue;
			}
			break;
		}

		// A line that does not start with a digit is rejected.
		if ( idIndex <= 0 )
		{
			return false;
		}

		try
		{
			// Only ids 0, 1, 2 and 4 through 9 have handlers; 3 or any id above 9 falls through to
			// false.
			switch ( id )
			{

				case 6:
					return parseLabeledLine( s );
				case 0:
					return parseDateLine( s );
				case 9:
					return parseStationLine( s );
				case 1:
					return parseCoordinateLine( s );
				case 4:
					return parseMeasureLine( s );
				case 5:
					return parseLengthLine( s );
				case 2:
					return parseSurveyLine( s );
				case 8:
					return parseValueLine( s );
				case 7:
					return parseNumberedLine( s );

			}
		}
		catch ( Exception e )
		{
			// Any exception while parsing one line is printed and becomes a failure for that line.
			e.printStackTrace();
		}
		return false;
	}

	// ----------------------------------------------------------------------------------
	public ProjectionContext getMap()
	{
		return mapRef.get();
	}

	// ----------------------------------------------------------------------------------
	public List<AbstractRecord> getRecords()
	{
		// Returns the live list rather than a copy, so a caller's changes affect later
		// continuation lookups.
		return records;
	}

	// ----------------------------------------------------------------------------------
	public boolean load( int outType, String source )
	{

		// Cleared first so each load starts from an empty list.
		records.clear();
		this.outType = outType;
		this.source = source;

		// Lines are read as Windows-1252 text, and a null result makes load fail.
		List<String> lines = FileUtils.readLines( null, source, '\0', "Cp1252" );
		boolean success = lines != null;
		if ( success )
		{

			try
			{
				// Stops at the first line that fails, leaving the records parsed so far in the
				// list and returning false.
				for ( int i = 0;  ( success ) && ( i < lines.size() );  i++ ) {

					// Trimming first keeps leading spaces from hiding the numeric id, and blank
					// lines are skipped.
					String s = lines.get( i ).trim();
					if ( s.isEmpty() ) continue;

					success = parseLine( s );
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				return false;
			}
		}

		return success;
	}
}
