/*
 * Parses a field list whose first field is "8" into a record with type id 37. It keeps the trimmed
 * name and a 2D point taken from fields 2 and 3, and the name is its one value field.
 */
package app.parser;

import app.files.Point2D;
import java.util.List;

public class DescriptionRecord extends NumberedRecord {
	
    public java.lang.String name;
    
    public Point2D coordinates;

	public DescriptionRecord(MapParser w) {
        super(w, 37);
        this.name="";
        this.coordinates=new Point2D();
	}

	@Override
	public boolean parse(String line, List<String> value) {
        this.name = "";
        this.coordinates = new Point2D();
        int s=value.size();
        boolean res=(s>=4);
		if(res) {
            res=value.get(0).trim().equals("8");
			if(res) {
                this.name=value.get(1).trim();
                // Field 2 goes to yCoord and field 3 to xCoord, so "8|A|10.5|20.0" gives y 10.5
                // and x 20.0.
                this.coordinates.yCoord=(java.lang.Double.valueOf(value.get(2).trim()));
                this.coordinates.xCoord=(java.lang.Double.valueOf(value.get(3).trim()));
				if(s>4) {
                    value.get(4).trim();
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
		this.name=v;
	}

	@Override
	public int getFieldCount() {
		return 1;
	}

}
