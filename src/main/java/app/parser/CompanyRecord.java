/*
 * Recognises a field list whose field 0 is "6" and field 1 is "DITTA" as a company record with
 * type id 25 and no value fields.
 */
package app.parser;

import java.util.List;

public class CompanyRecord extends DefaultRecord {

	public CompanyRecord(MapParser w) {
        super(w, 25);
	}

	@Override
	public boolean parse(String line, List<String> value) {
        int s=value.size();
        // At least five fields are needed. Field 1 is compared untrimmed, so spaces around "DITTA"
        // make the line fail.
        boolean res=s>4;
    	if(res) {
            res=value.get(0).trim().equals("6");
    		if(res) {
                res=value.get(1).equalsIgnoreCase("DITTA");
    		}
    		if(res) {
                java.lang.String s2=value.get(2).trim();
                java.lang.String s3=value.get(3).trim();
                s2=value.get(4).trim().toUpperCase();
    			if(s>5) {
                    s2=value.get(5).trim();
    			}
    		}
    	}
    	return res;
	}
}
