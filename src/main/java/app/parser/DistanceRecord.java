/*
 * Matches lists of exactly seven fields whose first two are "6" and "DISTANZA" (trimmed,
 * case-insensitive). Fields 2 and 3 are kept as start and end labels under type id 20.
 */
package app.parser;

import java.util.List;

public class DistanceRecord extends DefaultRecord {
	
	public java.lang.String startLabel;
	
    public java.lang.String endLabel;

	public DistanceRecord(MapParser w) {
        super(w, 20);
        this.startLabel="";
        this.endLabel="";
	}

	@Override
	public boolean parse(String line, List<String> value) {
        int s=value.size();
        this.startLabel = "";
        this.endLabel = "";
        // Any other field count is rejected. Fields 4 and 5 must parse as decimals, or
        // Double.valueOf throws.
        boolean res=(s==7);
    	if(res) {
            res=value.get(0).trim().equals("6");
    		if(res) {
                res=value.get(1).trim().toUpperCase().equals("DISTANZA");
    		}
    		if(res) {
    			this.startLabel=value.get(2).trim();
    			this.endLabel=value.get(3).trim();
                java.lang.Double.valueOf(value.get(4).trim());
                java.lang.Double.valueOf(value.get(5).trim());
                java.lang.String s2=value.get(6).trim();
    		}
    	}
    	return res;
	}

	@Override
	public java.lang.String getValue(int n) {
		// Index 0 selects the start label and every other index, negative ones included, selects
		// the end label. setValue follows the same mapping.
		return (n==0) ? this.startLabel : this.endLabel;
	}

	@Override
	public void setValue(int n, java.lang.String v) {
		if(n==0) {
			this.startLabel=v;
		}
		else {
			this.endLabel=v;
		}
	}

	/**
	 * Overrides DefaultRecord's zero count, because this record exposes two labels.
	 */
	@Override
	public int getFieldCount() {
		return 2;
	}

}
