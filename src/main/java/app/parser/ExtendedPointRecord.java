/*
 * Parses a field list whose first field is "8" and that has at least seven fields into a record
 * with type id 39. It keeps the trimmed name and a 2D point; fields 4 to 9 are only read or
 * format-checked.
 */
package app.parser;

import app.files.Point2D;
import java.util.List;

public class ExtendedPointRecord extends NumberedRecord {
	
    public java.lang.String name;
    
    public Point2D coordinates;

	public ExtendedPointRecord(MapParser w) {
        super(w, 39);
        this.name="";
        this.coordinates=new Point2D();
	}

	@Override
	public boolean parse(String line, List<String> value) {
        this.name = "";
        this.coordinates = new Point2D();
        int s=value.size();
        // Seven fields is the minimum. Fields 7, 8 and 9 are read only when the list is long
        // enough, and longer lists are also accepted.
        boolean res=s>=7;
        if(res) {
            res=value.get(0).trim().equals("8");
            if (res) {
                this.name = value.get(1).trim();
                // Field 2 becomes yCoord and field 3 becomes xCoord.
                this.coordinates.yCoord = (java.lang.Double.valueOf(value.get(2).trim()));
                this.coordinates.xCoord = (java.lang.Double.valueOf(value.get(3).trim()));
                value.get(4).trim();
                value.get(5).trim();
                // Field 6 must be an integer: "3.0" makes Integer.valueOf throw
                // NumberFormatException.
                java.lang.Integer.valueOf(value.get(6).trim());
                if(s>7) {
                    value.get(7).trim();
                }
                if(s>8) {
                    value.get(8).trim();
                }
                if(s>9) {
                    value.get(9).trim();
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
