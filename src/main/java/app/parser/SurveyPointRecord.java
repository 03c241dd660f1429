/*
 * Parses a field list whose first field is "8" into a record with type id 42. It keeps a 2D point
 * and has no value fields.
 */
package app.parser;

import app.files.Point2D;
import java.util.List;
import unnamed.AntennaCodes;

public class SurveyPointRecord extends NumberedRecord {
	
    public Point2D coordinates;
    
	public SurveyPointRecord(MapParser w) {
        super(w, 42);
        this.coordinates=new Point2D();
	}

	@Override
	public boolean parse(String line, List<String> value) {
        this.coordinates = new Point2D();
        // Exactly six fields are required. Coordinates come from fields 2 (y) and 3 (x), and field
        // 4 must be a decimal.
        boolean res=value.size()==6;
    	if(res) {
            res=value.get(0).trim().equals("8");
    		if(res) {
                value.get(1).trim();
                this.coordinates.yCoord = (java.lang.Double.valueOf(value.get(2).trim()));
                this.coordinates.xCoord = (java.lang.Double.valueOf(value.get(3).trim()));
                java.lang.Double.valueOf(value.get(4).trim());
                // Field 5 must parse as an integer before it is passed to AntennaCodes.check.
                AntennaCodes.check(java.lang.Integer.valueOf(value.get(5).trim()));
    		}
    	}
    	return res;
	}

	@Override
	public java.lang.String getValue(int n) {
		return null;
	}

	@Override
	public void setValue(int n, java.lang.String v) {
	}

	@Override
	public int getFieldCount() {
		return 0;
	}
}
