package com.bratania.cubedata.gis.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

import text.StringFormat;
import unnamed.AntennaCodes;
import values.LabeledText;
import values.NumberParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.regex.Pattern;

/**
 * One field definition: name, value type, size limits, current text and a key/value entry table
 * read from files or added directly. Setters notify the listener only when the stored value
 * actually changes.
 */
public class GISDataFeature implements Parcelable{
	
	/** Interface enabling attachment of a listener, notified of changes */
	public interface ChangeListener {
		void onFeatureChanged();
	}
	
	/** Notified when the feature changes */
	private ChangeListener listener;
	
	private String name;
	private String description;
	private ValueType valueType;
	private FieldType format;
	private int size;
	private int decimals;
	private String text;
	private CsvTable entries;
	private boolean enabled;
	private boolean editable;
	private boolean searchable;
	private boolean locked;
	private int marked;
		
	/** Creates a feature with default settings */
	public GISDataFeature() {
		
		// Cleared before notifyChanged() below, so creating a feature never calls a listener.
		listener = null;
		
		name = "";
		description = "";
		valueType = ValueType.String;
		format = FieldType.Generic;
		size = 50;
		decimals = 0;
		text = "";
		entries = new CsvTable();
		enabled = true;
		editable = false;
		searchable = true;
		locked = false;
		marked = 0;
		
		notifyChanged();
		
	}
	
	/**
	 * Guesses the field delimiter of a text file: "|", ";" or "," when
	 * more than half of the lines contain it, otherwise an empty string.
	 * @param filePath - where to read
	 * @return - The delimiter found, or an empty string
	 */
	protected static String detectDelimiter(String filePath) {
		
		String delimiter = "";
		
		BufferedReader br = null;
		
		try {
			
			if ( ! new File(filePath).exists() ) {
				return delimiter;
			}
			
			br = new BufferedReader(new FileReader(filePath));
		    
			String line;
			int lines = 0;
			int semicolons = 0;
			int commas = 0;
			int pipes = 0;
			
			while ( ( line = br.readLine() ) != null ) {
				if ( line.contains(",") ) {
					commas++;
				}
				if ( line.contains(";") ) {
					semicolons++;
				}
				if ( line.contains("|") ) {
					pipes++;
				}
				lines++;
		    }
			
			if ( pipes > ( lines / 2 ) ) {
				delimiter = "|";
			} else if ( semicolons > ( lines / 2 ) ) {
				delimiter = ";";
			} else if ( commas > ( lines / 2 ) ) {
				delimiter = ",";
			}
			
		} catch ( Exception ex ) {
			
			ex.printStackTrace();
			
		} finally {
				
			if ( br != null ) {
				try  {
					br.close();
				} catch ( Exception ex ) {
					ex.printStackTrace();
				}
			}
			
		}
		
		return delimiter;
		
	}
			
	/**
	 * Try to parse a line of MediaWiki source
	 * @param line - A "*" or "**" list line
	 * @param replace - True if we want to replace existing values
	 * @return - 1 if an entry was added, otherwise 0
	 */
	private int matchWikiLine(String line, boolean replace ) {
		
		if ( line.isEmpty() ) {
			return 0;
		}
		
		if ( line.startsWith("==") ) {
			return 0;
		}
		
		if ( !line.startsWith("*") ) {
			return 0;
		}
		
		String trimmedLine = line;
		
		if ( line.startsWith("**") ) {
			trimmedLine = line.substring(2).trim();
		} else {
			trimmedLine = line.substring(1).trim();
		}
		
		trimmedLine = trimmedLine.replace("[[", "");
		trimmedLine = trimmedLine.replace("]]", "");
		trimmedLine = trimmedLine.trim();
		
		int parenLoc = trimmedLine.indexOf('(');
		
		if ( parenLoc >= 0 ) {
			trimmedLine = trimmedLine.substring( 0, parenLoc ).trim();
		}
		
		String[] parts = trimmedLine.split("\\|");
		
		if ( parts.length == 2 ) {
			parts[0] = parts[0].trim();
			parts[1] = parts[1].trim();
		} else if ( parts.length == 1 ) {
			parts[0] = parts[0].trim();
		} else {
			return 0;
		}
		
		int result = 0;
		
		if ( parts.length == 2 ) {
			String displayName = parts[0] + " (" + parts[1] + ")";
			result = addEntry(displayName, parts[0], line, replace );
		} else {
			result = addEntry(parts[0], parts[0], line, replace );
		}
		
		return ( result < 0 ? 0 : 1 );
		
	}
	
	/**
	 * Empty or non-integer text such as "1.5" gives false.
	 */
	public boolean isNonZeroInt() {
		
		try {
			return ( Integer.parseInt(text) != 0 );
		} catch ( Exception ex ) {
		}
		
		return false;
		
	}
	
	/**
	 * The count is also the step that GISDataFeatureValue.increment() adds.
	 */
	public void setMarked(int count) {
		
		if ( count != marked ) {
			
			marked = count;
			notifyChanged();
			
		}
		
	}
	
	public double getNumericValue() {
		return NumberParser.getInstance().parseNumber(text, 0.0d);
	}
	
	/**
	 * Empty or non-integer text gives 0.
	 */
	public int getIntValue() {
		try {
			return Integer.parseInt(text);
		} catch ( Exception ex ) {
			return 0;
		}
	}
	
	/** Get the text, with defaults filled in for display */
	public String getDisplayText() {
		return formatText(false);
	}
	
	/**
	 * The clamping depends on the ordinal position of valueType, so reordering ValueType constants
	 * changes which limits apply. Other ordinals keep the previous size and decimals. Example:
	 * size 300 under case 1 becomes 254, and 12 decimals under case 3 become 8.
	 */
	public void setType(ValueType valueType, FieldType displayType, int size, int decimalDigits) {
		
		this.valueType = valueType;
		format = displayType;
		
		switch ( valueType.ordinal() ) {
			
		case 1:
			if ( size < 1 ) {
				this.size = 1;
			} else if ( size > 254 ) {
				this.size = 254;
			} else {
				this.size = size;
			}
			this.decimals = 0;
			break;
			
		case 2:
			if ( size < 1 ) {
				this.size = 1;
			} else if ( size > 20 ) {
				this.size = 20;
			} else {
				this.size = size;
			}
			this.decimals = 0;
			break;
			
		case 3:
			if ( size < 1 ) {
				this.size = 1;
			} else if ( size > 20 ) {
				this.size = 20;
			} else {
				this.size = size;
			}
			if ( decimalDigits < 0 ) {
				this.decimals = 0;
			} else if ( decimalDigits > 8 ) {
				this.decimals = 8;
			} else {
				this.decimals = decimalDigits;
			}
			break;
			
		case 4:
			this.size = 8;
			this.decimals = 0;
			break;
			
		}
		
		notifyChanged();
		
	}
	
	public int getMarked() {
		return marked;
	}
	
	/**
	 * Stored trimmed, and null is stored as "", so getText-style callers never see null from this
	 * path.
	 */
	public void setText(String text) {
		
		if ( text == null ) {
			text = "";
		} else {
			text = text.trim();
		}
		
		if ( ! text.equals(this.text)) {
			this.text = text;
			notifyChanged();
		}
		
	}
	
	/**
	 * True stores 1, which replaces any larger count set through setMarked(int).
	 */
	public void setMarked(boolean marked) {
		
		int newVal = ( marked ? 1 : 0 );
		
		if ( newVal != this.marked ) {
			
			this.marked = newVal;
			notifyChanged();
			
		}
		
	}
	
	/** Fixup raw text value to allow certain special text strings */
	public String formatText(boolean forEdit) {
		
		if ( text == null ) {
			text = "";
		}
		
		String result = text;
		
		if ( ! forEdit ) {
			
			boolean needToInit;
			
			switch ( format.ordinal() ) {
				
				case 1:
					// Empty value defaults to the first entry, unless an empty entry exists
					needToInit = ( result.isEmpty() && entries.size() > 0 );
					if ( needToInit ) {
						if ( entries.indexOfValue("", false ) < 0 ) {
							result = entries.getEntries().get(0).getValue();
						}
					}
					break;
					
				case 4:
					needToInit = ( result.isEmpty() || result.equals("now") );
					if ( needToInit ) {
						result = GISDataFeatureValue.formatDate(null);
					}
					break;
					
				case 5:
					needToInit = ( result.isEmpty() || result.equals("now") );
					if ( needToInit ) {
						result = GISDataFeatureValue.formatTime(null);
					}
					break;
					
			}
			
		}
		
		return result;
		
	}

	public void setLocked( boolean yesno ) {
		
		if ( yesno != locked ) {
			
			locked = yesno;
			notifyChanged();
			
		}
		
	}
	
	public boolean isMarked(){
		return marked != 0;
	}

	public void setSearchable(boolean state) {
		if ( state != searchable ) {
			searchable = state;
			notifyChanged();
		}
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isSearchable() {
		return searchable;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean state) {
		if ( state != editable ) {
			editable = state;
			notifyChanged();
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean state) {
		if ( state != enabled ) {
			enabled = state;
			notifyChanged();
		}
	}

	/**
	 * Without doClone the table is shared, and later edits to it show up in both owners.
	 */
	public void setEntries(CsvTable entries, boolean doClone) {
		if ( doClone ) {
			this.entries = entries.copy();
		} else {
			this.entries = entries;
		}
	}
	
	public CsvTable getEntries() {
		return entries;
	}
	
	public int getDecimals() {
		return decimals;
	}

	public void setName(String name) {
		if ( name == null ) {
			name = "";
		} else {
			name = name.trim();
		}
		if ( ! name.equals(this.name)) {
			this.name = name;
			notifyChanged();
		}
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Sets the change listener
	 */
	public void setListener(ChangeListener listener) {
		this.listener = listener;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		if ( description == null ) {
			description = "";
		} else {
			description = description.trim();
		}
		if ( ! description.equals(this.description)) {
			this.description = description;
			notifyChanged();
		}
	}
	
	/**
	 * Adds one entry to the entry table.
	 * 
	 * @param key - One potential entry (key)
	 * @param value - One potential entry (value)
	 * @param ref - Reference text stored with the entry
	 * @param replace - True if we want to replace existing values
	 * @return - Result of the entry table, negative on failure
	 */
	public int addEntry(String key, String value, String ref, boolean replace ) {
		
		// Notifies even when the table reports a failure.
		int result = entries.findOrAddEntry(key, value, ref, replace);
		notifyChanged();
		
		return result;
		
	}
	
	/**
	 * This routine adds new key/value pairs separated by the given delimiter.
	 * @param keys - Delimited keys
	 * @param values - Delimited values
	 * @param delim - Delimits each entry in either list
	 * @param replace - True if we want to replace existing values
	 * @return - Number of key/value pairs added
	 */
	public int addEntries(String keys, String values, String delim, boolean replace ) {
		
		// delim is a regular expression for String.split, so "|" or "." must be escaped by the
		// caller, unlike matchLine(). Trailing empty fields are dropped by split. Two empty
		// strings split to one empty field each and add one empty pair. Unequal counts add nothing
		// and return 0.
		int result = 0;
		
		String[] keySplit = keys.split(delim);
		String[] valSplit = values.split(delim);
		
		if ( valSplit.length > 0 && valSplit.length == keySplit.length ) {
			
			for ( int j = 0; j < keySplit.length; j++ ) {
				int refLoc = addEntry(keySplit[j], valSplit[j], "", replace );
				if ( refLoc >= 0 ) {
					result++;
				}
			}
			
			if ( result > 0 ) {
				notifyChanged();
			}
			
		}
		
		return result;
		
	}
	
	@Override
	protected Object clone() {
		// Goes through copyFrom(), so the entry table is copied and the listener is not carried
		// over.
		GISDataFeature feature = new GISDataFeature();
		feature.copyFrom(this);
		return feature;
	}
	
	/**
	 * Reads entries from a text file, either WikiText list lines or
	 * delimited key/value lines.  NOTE that this method adds your
	 * entries to whatever keys are already present!
	 * @param filePath - where to read
	 * @return - 1 on success, 2 if the file does not exist, 3 on failure
	 */
	public int loadFile(String filePath, boolean replace) {
		
		int result = 0;
		BufferedReader br = null;
		
		try {
			
			if ( ! new File(filePath).exists() ) {
				return 2;
			}
			
			entries.setPath(filePath);
			
			String delim = ",";
			
			br = new BufferedReader(new FileReader(filePath));
			boolean failed = false;
		    
			String line;
			int index = 0;
			// 1 = auto detect, 2 = CSV, 3 = WikiText
			int source = 1;
			boolean headerFound;
			
			while ( ! failed && ( line = br.readLine() ) != null ) {
				
				headerFound = false;
				
				if ( source == 1 && index <= 2 ) {
					
					// A "{...}" header is only looked for on the first lines
					
					headerFound = ( line.startsWith("{") && line.endsWith("}" ) );
					
					if ( headerFound ) {
						
						if ( line.startsWith("{From:") ) {
							
							// Ignored
							
						} else if ( line.startsWith("{Format:") ) {
							
							// Skips the 8 characters of "{Format:" and the closing brace, so
							// "{Format:CSV}" gives "CSV".
							String format = line.substring( 8, line.length()-1 );
							
							if ( format.equalsIgnoreCase("WikiText") ) {
								source = 3;
							} else if ( format.equalsIgnoreCase("CSV") ) {
								source = 2;
							}
							
						}
						
					}
					
				}
				
				if ( !headerFound ) {
					switch ( AntennaCodes.ordinalOf(source) ) {
					
						case 0:
							if ( index > 2 ) {
								source = 2;
								failed = true;
								
								// Start again as CSV with a detected delimiter
								
								br.close();
								delim = detectDelimiter(filePath);
								br = new BufferedReader(new FileReader(filePath));
								failed = false;
								// Reading restarts at the first line of the file. Header lines
								// read after this are treated as data.
								index = -1; // Because we iterate below
								
							}
							break;
							
						case 1:
							result = matchLine(line, delim, replace );
							failed = ( result < 0 );
							break;
							
						case 2:
							result = matchWikiLine(line, replace );
							failed = ( result < 0 );
							break;
						
					}
				}
				
				index++;
				
			}
			
			// Re-reads when auto-detect never switched to a format, or when more than two lines
			// were read and no entries resulted. With no delimiter detected, matchLine() uses each
			// whole line as both key and value.
			if ( source == 1 || ( index > 2 && ! hasEntries() ) ) {
				
				// No entries were read: read again, one delimited entry per line
				
				br.close();
				delim = detectDelimiter(filePath);
				br = new BufferedReader(new FileReader(filePath));
				failed = false;
			    
				while ( ! failed && ( line = br.readLine() ) != null ) {
					result = matchLine(line, delim, replace );
					failed = ( result < 0 );
				}
				
			}
			
			result = ( failed ? 3 : 1 );
			notifyChanged();
			
		} catch ( Exception ex ) {
			
			ex.printStackTrace();
			result = 3;
			
		} finally {
				
			if ( br != null ) {
				try  {
					br.close();
				} catch ( Exception ex ) {
					ex.printStackTrace();
				}
			}
			
		}
		
		return result;
		
	}
		
	/**
	 * The delimiter is matched literally. Fields are not trimmed, and fields past the second are
	 * ignored. Example: "A;B;C" with ";" adds key "A", value "B". A line with a single field adds
	 * nothing. Never returns a negative value.
	 */
	private int matchLine(String line, String delim, boolean replace ) {
		
		if ( line.isEmpty() ) {
			return 0;
		}
		
		String[] parts;
		
		if ( delim.isEmpty() ) {
			parts = new String[2];
			parts[0] = line.trim();
			parts[1] = parts[0];
		} else {
			parts = line.split(Pattern.quote(delim));
		}
		
		int result = 0;
		
		if ( parts.length >= 2 ) {
			result = addEntry(parts[0], parts[1], "", replace );
			result = ( result < 0 ? 0 : 1 );
		}
		
		return result;
		
	}
		
	public int getSize() {
		return size;
	}

	/**
	 * This routine copies the data of the given object into this one.
	 * @param other - Source object.
	 */
	public GISDataFeature copyFrom( GISDataFeature other ) {
		
		name = other.name;
		description = other.description;
		valueType = other.valueType;
		format = other.format;
		size = other.size;
		decimals = other.decimals;
		text = other.text;
		entries = other.entries.copy();
		enabled = other.enabled;
		editable = other.editable;
		searchable = other.searchable;
		locked = other.locked;
		marked = other.marked;
		
		notifyChanged();
		
		return this;
		
	}
	
	public boolean hasEntries() {
		return entries.size() != 0;
	}
	
	/**
	 * other must not be null unless it is this object. Format, text and entries are not compared.
	 * With fuzzy set, names match on their first 10 characters, trimmed and ignoring case.
	 * Example: "Elevation Point" and "elevation pt." both reduce to "elevation".
	 */
	public boolean isSameAs(GISDataFeature other, boolean fuzzy ) {
		
		boolean result = false;
		
		do {
			
			if ( this == other ) {
				result = true;
				break;
			}
			
			if ( ! name.equalsIgnoreCase( other.name ) ) {
				
				if ( ! fuzzy ) {
					break;
				}
				
				int partSize = Math.min( name.length(), 10);				
				String start1 = name.substring( 0, partSize ).trim();
				
				partSize = Math.min( other.name.length(), 10);				
				String start2 = other.name.substring( 0, partSize ).trim();
				
				if ( ! start1.equalsIgnoreCase(start2) ) {
					break;
				}
				
			}
			
			if ( valueType != other.valueType ) {
				break;
			}
			
			if ( size != other.size || decimals != other.decimals ) {
				break;
			}
			
			result = true;
			
		} while ( false );
		
		return result;
		
	}

	/**
	 * True only for String values whose FieldType ordinal is in the list below.
	 */
	public boolean isTextType() {
		
		boolean result = ( valueType == ValueType.String );
		
		if ( result ) {
			
			switch ( format.ordinal() ) {
				
				case 2:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
					break;
					
				default:
					result = false;
					break;
				
			}
			
		}
		
		return result;
		
	}
	
	/** Fire off a data change notification */
	protected void notifyChanged() {
		
		if ( listener != null ) {
			listener.onFeatureChanged();
		}
		
	}
	
	/** Remove all entries */
	public void clearEntries() {
		
		if ( entries.size() > 0 ) {
			
			entries.clear();
			notifyChanged();
			
		}
		
	}
	
	/**
	 * Copy constructor
	 */
	public GISDataFeature(GISDataFeature other) {
		// Set before copyFrom() so its notification goes nowhere.
		listener = null;
		copyFrom(other);
	}

	public FieldType getFormat(){
		return format;
	}
	
	public ValueType getValueType(){
		return valueType;
	}
	
	//////////////////////// PARCELABLE ////////////////////////

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// The tag and the field order must match the Parcel constructor exactly. Enums are written
		// by code(), so their order does not affect saved parcels.
		dest.writeString("GISDataFeature");
		
		dest.writeString(name);
		dest.writeString(description);
		dest.writeInt(valueType.code());
		dest.writeInt(format.code());
		dest.writeInt(size);
		dest.writeInt(decimals);
		dest.writeString(text);
		
		dest.writeInt(entries.size());
		for ( LabeledText val : entries.getEntries() ) {
			dest.writeString(val.getText());
			dest.writeString(val.getValue());
			dest.writeString(val.getReference());
		}
		
		dest.writeByte((byte) (enabled ? 1 : 0));
		dest.writeByte((byte) (editable ? 1 : 0));
		dest.writeByte((byte) (searchable ? 1 : 0));
		dest.writeByte((byte) (locked ? 1 : 0));
		dest.writeInt(marked);
		
	}
	
	/** Constructor to use when re-constructing object from a parcel */
    protected GISDataFeature(Parcel in) throws Exception {
    	
		String parcelTag = in.readString();
		if ( ! "GISDataFeature".equals(parcelTag) ) {
			throw new Exception( StringFormat.format("Parcel data is out of sync (%s)!", getClass().getSimpleName()) );
		}
		
		name = in.readString();
		description = in.readString();
		valueType = ValueType.fromCode( in.readInt() );
		format = FieldType.fromCode( in.readInt() );
		size = in.readInt();
		decimals = in.readInt();
		text = in.readString();
		
		// The listener is not restored. Entries are re-added with replace set, so duplicate
		// entries in the parcel are resolved by the table.
		entries = null;
		int count = in.readInt();
		entries = new CsvTable(count);
		
		for ( int j = 0; j < count; j++ ) {
			String txt = in.readString();
			String value = in.readString();
			String ref = in.readString();
			entries.findOrAddEntry(txt, value, ref, true);
		}
		
		enabled = ( in.readByte() != 0 );
		editable = ( in.readByte() != 0 );
		searchable = ( in.readByte() != 0 );
		locked = ( in.readByte() != 0 );
		marked = in.readInt();
		
	}

    public static final Parcelable.Creator<GISDataFeature> CREATOR = new Parcelable.Creator<GISDataFeature>() {
    	
        @Override
        public GISDataFeature createFromParcel(Parcel in) {
        	// A tag mismatch yields null rather than an exception.
        	GISDataFeature result = null;
        	try {
        		result = new GISDataFeature(in);
        	} catch ( Exception ex ) {
        		ex.printStackTrace();
        	}
            return result;
        }

        @Override
        public GISDataFeature[] newArray(int size) {
            return new GISDataFeature[size];
        }
        
    };
    
}
