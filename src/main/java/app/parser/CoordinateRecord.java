/*
 * Abstract base that only passes the parser and type id on to AbstractRecord.
 */
package app.parser;

public abstract class CoordinateRecord extends AbstractRecord {

	public CoordinateRecord(MapParser w, int c) {
        super(w, c);
	}
    
}
