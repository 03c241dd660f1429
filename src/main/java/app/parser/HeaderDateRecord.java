/*
 * Validates a ten-field header list whose first field is "0" under type id 3, checking an optional
 * eight-digit group in field 1. No parsed value is stored.
 */
package app.parser;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HeaderDateRecord extends EmptyRecord {

	public HeaderDateRecord(MapParser w) {
        super(w, 3);
	}

	@Override
	public boolean parse(String line, List<String> value) {
		// Exactly ten fields are required. Fields 2 to 9 are only read.
		boolean res=(value.size()==10);
		if(res) {
            res=value.get(0).trim().equals("0");
            if(res) {
                java.lang.String s=value.get(1).trim();
                if(!s.isEmpty()) {
                    Pattern p2=Pattern.compile("(\\d{2})(\\d{2})(\\d{4})");
                    Matcher m2=p2.matcher(s);
                    // A non-empty field 1 that is not exactly eight digits is skipped without
                    // failing. "12345678" splits into "12", "34" and "5678".
                    if(m2.matches()) {
                        java.lang.Short.valueOf(m2.group(1));
                        java.lang.Short.valueOf(m2.group(2));
                        java.lang.Short.valueOf(m2.group(3));
                    }
                }
                value.get(2).trim();
                value.get(3).trim();
                value.get(4).trim();
                value.get(5).trim();
                value.get(6).trim();
                value.get(7).trim();
                value.get(8).trim();
                value.get(9).trim();
    		}
    	}
    	return res;
	}

}
