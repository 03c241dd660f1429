/*
 * Validates field lists whose first two fields are "6" and "PARTICELLA" (trimmed,
 * case-insensitive) under type id 19, keeping no values.
 */
package app.parser;

import java.util.List;

public class ParcelRecord extends DefaultRecord {

	public ParcelRecord(MapParser w) {
        super(w, 19);
	}

	@Override
	public boolean parse(String line, List<String> value) {
        int s=value.size();
        // At least nine fields are needed. Field 3 must be an integer and fields 5 to 8 must be
        // decimals; field 9 is read only when present.
        boolean res=s>8;
    	if(res) {
            res=value.get(0).trim().equals("6");
    		if(res) {
                res=value.get(1).trim().toUpperCase().equals("PARTICELLA");
    		}
    		if(res) {
                java.lang.String s2=value.get(2).trim();
                java.lang.Integer.valueOf(value.get(3).trim());
                s2=value.get(4).trim();
                java.lang.Double.valueOf(value.get(5).trim());
                java.lang.Double.valueOf(value.get(6).trim());
                java.lang.Double.valueOf(value.get(7).trim());
    			if(s>8) {
                    java.lang.Double.valueOf(value.get(8).trim());
    			}
    			if(s>9) {
                    s2=value.get(9).trim();
    			}
    		}
    	}
    	return res;
	}
}
