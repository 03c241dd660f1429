/*
 * Parses a field list whose first field is "8" into a record with type id 40. It keeps only a 2D
 * point and exposes no value fields.
 */
package app.parser;

import app.files.Point2D;
import java.util.List;

public class ReferencePointRecord extends NumberedRecord {
	
    public Point2D coordinates;
    
    /*
     * ID = 40
     */
	public ReferencePointRecord(MapParser w) {
        super(w, 40);
        this.coordinates=new Point2D();
    }

	@Override
	public boolean parse(String line, List<String> value) {
        this.coordinates = new Point2D();
        // Exactly six fields are required. Field 4 must be a decimal, and fields 1 and 5 are only
        // read.
        boolean res=value.size()==6;
        if (res) {
            res=value.get(0).trim().equals("8");
            if (res) {
                value.get(1).trim();
                // Field 2 becomes yCoord and field 3 becomes xCoord, the same order as the other
                // 2D point records.
                this.coordinates.yCoord = (java.lang.Double.valueOf(value.get(2).trim()));
                this.coordinates.xCoord = (java.lang.Double.valueOf(value.get(3).trim()));
                java.lang.Double.valueOf(value.get(4).trim());
                value.get(5).trim();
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
