/*
 * Validates lists of six to eight fields whose first field is "9" under type id 4. It checks
 * numeric formats without storing any value, so it exposes no value fields.
 */
package app.parser;

import java.util.List;

public class MeasurementRecord extends AbstractRecord {

	public MeasurementRecord(MapParser w) {
        super(w, 4);
	}

	@Override
	public boolean parse(String line, List<String> value) {
        int s=value.size();
		boolean res=(s==8)||(s==7)||(s==6);
    	if(res) {
            res=value.get(0).trim().equals("9");
    		if(res) {
                java.lang.String s2=value.get(1).trim();
    			// Fields 1 to 4 may be empty. When not empty, they must be a decimal, an integer,
    			// an integer and a decimal, in that order.
    			if(!s2.isEmpty()) {
                    java.lang.Double.valueOf(s2);
    			}
                java.lang.String s3=value.get(2).trim();
    			if(!s3.isEmpty()) {
                    java.lang.Integer.valueOf(s3);
    			}
                java.lang.String s4=value.get(3).trim();
    			if(!s4.isEmpty()) {
                    java.lang.Integer.valueOf(s4);
    			}
                java.lang.String s5=value.get(4).trim();
    			// Field 4 may also hold "LC" in any case, which skips its numeric check.
    			if((!s5.isEmpty())&&(!s5.equalsIgnoreCase("LC"))) {
                    java.lang.Double.valueOf(s5);
    			}
                java.lang.String s6=value.get(5).trim();
    			if(s>=7) {
                    java.lang.String s7=value.get(6);
    			}
    			if(s>=8) {
                    java.lang.String s8=value.get(7).trim();
    				// A "NOTA:" prefix on field 7 is matched case-insensitively and removed with
    				// the following spaces, so "nota: x" becomes "x".
    				if(s8.toUpperCase().startsWith("NOTA:")) {
                            s8=s8.substring(5).trim();
    				}
    			}
    		}
    	}
    	return res;
	}

	@Override
	public int getFieldCount() {
		return 0;
	}

	@Override
	public java.lang.String getValue(int n) {
		return null;
	}

	@Override
	public void setValue(int n, java.lang.String v) {
	}

}
