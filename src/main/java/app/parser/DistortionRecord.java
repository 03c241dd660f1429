/*
 * Recognises three-field lists whose first field is "6" and whose keyword depends on the variant;
 * field 2 must be a decimal. No value fields are held.
 */
package app.parser;

import java.util.List;

public class DistortionRecord extends DefaultRecord {
	
	public final int variant;

	public DistortionRecord(MapParser w, int v) {
        // Variant 1 gives type id 28, and every other variant, 0 included, gives 27.
        super(w, (v!=1) ? 27 : 28);
        this.variant = v;
	}

	@Override
	public boolean parse(String line, List<String> value) {
		return switch(this.variant) {
			// The default arm serves every variant except 0, so variant 1 expects
			// "SCALAORIGINARIA" while variant 0 expects "DISTORSIONE". The keyword is compared
			// after trimming and upper-casing.
			default -> {
                int s=value.size();
				boolean res=s==3;
				if(res) {
                    res=value.get(0).trim().equals("6");
					if(res) {
                        res=value.get(1).trim().toUpperCase().equals("SCALAORIGINARIA");
					}
					if(res) {
                        java.lang.Double.valueOf(value.get(2).trim());
					}
				}
				yield res;
			}
			case 0 -> {
                int s=value.size();
				boolean res=s==3;
				if(res) {
                    res=value.get(0).trim().equals("6");
					if(res) {
                        res=value.get(1).trim().toUpperCase().equals("DISTORSIONE");
					}
					if(res) {
                        java.lang.Double.valueOf(value.get(2).trim());
					}
				}
				yield res;
			}
		};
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
