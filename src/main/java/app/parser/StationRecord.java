/*
 * Parses a field list whose first field is "8" into a record with type id 33. It keeps the trimmed
 * name and a 2D point, and the name is its one value field.
 */
package app.parser;

import app.files.Point2D;
import java.util.List;

public class StationRecord extends NumberedRecord {
	
    public java.lang.String name;
    
    public Point2D coordinates;
	
	public StationRecord(MapParser w) {
        super(w, 33);
        this.name="";
        this.coordinates=new Point2D();
	}

	@Override
	public boolean parse(String line, List<String> value) {
        this.name = "";
        this.coordinates = new Point2D();
        int s=value.size();
        // At least five fields are needed. Field 2 becomes yCoord and field 3 becomes xCoord.
        boolean res=(s>4);
    	if(res) {
            res=value.get(0).trim().equals("8");
    		if(res) {
                this.name=value.get(1).trim();
                this.coordinates.yCoord=(java.lang.Double.valueOf(value.get(2).trim()));
                this.coordinates.xCoord=(java.lang.Double.valueOf(value.get(3).trim()));
                // Field 4 must be an integer, so "2.0" throws NumberFormatException. Field 5 is
                // read only when present.
                java.lang.Integer.valueOf(value.get(4).trim());
    			if(s>5) {
                    value.get(5).trim();
    			}
    		}
    	}
    	return res;
	}

	@Override
	public java.lang.String getValue(int n) {
        return this.name;
	}

	@Override
	public void setValue(int n, java.lang.String v) {
        this.name = v;
	}

	@Override
	public int getFieldCount() {
		return 1;
	}
}
