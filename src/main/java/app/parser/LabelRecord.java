/*
 * Parses a field list whose first field is "1" into a record with type id 7. The trimmed name from
 * field 1 is kept as its one value field.
 */
package app.parser;

import java.util.List;

public class LabelRecord extends GeodeticRecord {
	
	public String name;
	
	public LabelRecord(MapParser w) {
        super(w, 7);
        this.name="";
    }

	@Override
	public boolean parse(String line, List<String> value) {
        this.name = "";
        int s=value.size();
        // Two fields are enough. Field 3, when present and not empty, must be a decimal or
        // Double.valueOf throws.
        boolean res=s>1;
    	if(res) {
            res = value.get(0).trim().equals("1");
    		if(res) {
                this.name=value.get(1).trim();
    			if(s>=3) {
                    value.get(2).trim();
    			}
    			if(s>=4) {
    				java.lang.String s3=value.get(3).trim();
    				if(!s3.isEmpty()) {
            			java.lang.Double.valueOf(s3);
    				}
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
