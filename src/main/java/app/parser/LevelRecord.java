/*
 * Parses a field list whose first field is "5" and that has at least four fields into a record
 * with type id 15. The trimmed name is kept as its one value field.
 */
package app.parser;

import java.util.List;

public class LevelRecord extends AbstractRecord {
	
	public java.lang.String name;

	public LevelRecord(MapParser w) {
        super(w, 15);
        this.name="";
	}

	@Override
	public boolean parse(String line, List<String> value) {
        this.name = "";
        int s=value.size();
        // Fields 2 and 3 must be decimals. Field 4 is read only when exactly five fields are
        // present.
        boolean res=s>3;
    	if(res) {
            res=value.get(0).trim().equals("5");
    		if(res) {
                this.name=value.get(1).trim();
                java.lang.Double.valueOf(value.get(2).trim());
                java.lang.Double.valueOf(value.get(3).trim());
    			if(s==5) {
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
