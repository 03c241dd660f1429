/*
 * Record with type id 35 whose one value field is the name, taken untrimmed from field 1.
 */
package app.parser;

import java.util.List;

public class NoteRecord extends NumberedRecord {
	
	public java.lang.String name;
	
	public NoteRecord(MapParser w) {
        super(w, 35);
	}

	@Override
	public boolean parse(String line, List<String> value) {
        int s=value.size();
		boolean res=s>=4;
    	if(res) {
            this.name=value.get(1);
            java.lang.Double.valueOf(value.get(2));
            java.lang.Integer.valueOf(value.get(3));
    		if(s==5) {
                value.get(4);
    		}
    	}
    	// Returns true for any list, and field 0 is never checked. With fewer than four fields the
    	// name is left unchanged, so it stays null until such a list is parsed.
    	return true;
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
