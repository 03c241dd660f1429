/*
 * Abstract base that only passes the parser and type id on to AbstractRecord.
 */
package app.parser;

public abstract class GeodeticRecord extends AbstractRecord {

	public GeodeticRecord(MapParser w, int c) {
        super(w, c);
	}
    
}
