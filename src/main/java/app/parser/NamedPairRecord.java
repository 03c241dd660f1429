/*
 * Parses a field list whose first field is "4" into a record with type id 12. Its two value fields
 * are the trimmed label (index 0) and description (index 1).
 */
package app.parser;

import java.util.List;

public class NamedPairRecord extends AbstractRecord {
	
	public java.lang.String label;

	public java.lang.String description;

	public NamedPairRecord(MapParser w) {
        super(w, 12);
        this.label="";
        this.description="";
	}

	@Override
	public boolean parse(String line, List<String> value) {
        this.label = "";
        this.description = "";
        int s=value.size();
        // At least four fields are needed, and field 3 must be a decimal.
        boolean res=s>3;
    	if(res) {
            res=value.get(0).trim().equals("4");
    		if(res) {
                this.label=value.get(1).trim();
                this.description=value.get(2).trim();
                java.lang.Double.valueOf(value.get(3).trim());
    			if(s==5) {
                    java.lang.String s2=value.get(4).trim();
    				// Field 4 is checked only when exactly five fields are present. A "*V*" or
    				// "*S*" prefix is matched case-insensitively and split from the rest, e.g.
    				// "*v*abc" gives "*V*" and "abc".
    				if(s2.toUpperCase().startsWith("*V*")) {
                            java.lang.String s3=s2.toUpperCase().substring(0,3);
                            java.lang.String s4=s2.substring(3);
                        }
    				else if(s2.toUpperCase().startsWith("*S*")) {
                        java.lang.String s3=s2.toUpperCase().substring(0,3);
                        java.lang.String s4=s2.substring(3);
    				}
    			}
            }
    	}
    	return res;
	}

	@Override
	public java.lang.String getValue(int n) {
		// Index 0 reads the label and any other index reads the description; setValue uses the
		// same mapping.
		return (n==0) ? this.label : this.description;
	}

	@Override
	public void setValue(int n, java.lang.String v) {
		if(n==0) {
            this.label=v;
		}
		else {
            this.description=v;
		}
	}

	@Override
	public int getFieldCount() {
		return 2;
	}

}
