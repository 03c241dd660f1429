/*
 * Parses a field list whose first field is "2" and that has at least six fields into an
 * observation with type id 6. The observation holds a name, a 3D position, six covariance terms, a
 * DOP mode and threshold, a precision and an optional suffix. reset runs at construction and at
 * the start of each parse, so fields a line omits never keep earlier values.
 */
package app.parser;

import app.files.Point3D;
import java.util.List;

public class ObservationRecord extends CoordinateRecord {

    public java.lang.String name;

    public Point3D position; 

	public double covXx;
	public double covXy;
	public double covXz;
	public double covYy;
	public double covYz;
	public double covZz;
	
	/**
	 * useGdop chooses between the "GDOP=" and "PDOP=" forms of field 4. dopThreshold falls back to
	 * 3.
	 */
	public boolean useGdop;
	public double dopThreshold;
	public double precision;

	public java.lang.String suffix;

	/*
	 * ID = 6
	 */
    public ObservationRecord(MapParser parent) {
        super(parent, 6);
		this.reset();
    }

	public void reset() {		
		this.name="";
		this.position=new Point3D();
		this.covXx=0.0;
		this.covXy=0.0;
		this.covXz=0.0;
		this.covYy=0.0;
		this.covYz=0.0;
		this.covZz=0.0;
		this.useGdop=false;
		this.dopThreshold=3;
		this.precision=0.0;
		this.suffix="";
    }


    @Override
    public boolean parse(String line, List<String> value) {
        this.reset();
        int s=value.size();
        boolean res=s>5;
    	if(res) {
            res=value.get(0).trim().equals("2");
    		if(res) {
                this.name=value.get(1).trim();
                java.lang.String s2=value.get(2).trim();
    			if(!s2.isEmpty()) {
    				String[] a=s2.split("\\,");
    				// An empty position field, or one without exactly three comma parts, leaves
    				// the point created by reset unchanged.
    				if((a!=null)&&(a.length==3)) {
                        this.position.xCoord=java.lang.Double.valueOf(a[0]);
                        this.position.yCoord=java.lang.Double.valueOf(a[1]);
                        this.position.zCoord=java.lang.Double.valueOf(a[2]);
    				}
    			}
                java.lang.String s3=value.get(3).trim();
			if(!s3.isEmpty()) {
				String[] a=s3.split("\\,");
				// Covariance needs at least six comma parts, in the order xx, xy, xz, yy, yz, zz.
				// A seventh part must be a decimal but is not kept, and fewer than six parts leave
				// all six terms at zero.
				if((a!=null)&&(a.length>=6)) {
                        this.covXx=java.lang.Double.valueOf(a[0]);
                        this.covXy=java.lang.Double.valueOf(a[1]);
                        this.covXz=java.lang.Double.valueOf(a[2]);
                        this.covYy=java.lang.Double.valueOf(a[3]);
                        this.covYz=java.lang.Double.valueOf(a[4]);
                        this.covZz=java.lang.Double.valueOf(a[5]);
					if(a.length>=7) {
                            java.lang.Double.valueOf(a[6]);
					}
				}
			}
                java.lang.String s4=value.get(4).trim().toUpperCase();
			// Field 4 is upper-cased first, so "gdop=2.5" sets useGdop and a threshold of 2.5.
			// Text with neither prefix gives PDOP with threshold 3.
			if(s4.startsWith("GDOP=")) {
                    this.useGdop=true;
                    this.dopThreshold=java.lang.Double.valueOf(s4.substring(5));
			}
			else if(s4.startsWith("PDOP=")) {
                    this.useGdop=false;
                    this.dopThreshold=java.lang.Double.valueOf(s4.substring(5));
			}
			else {
                    this.useGdop=false;
                    this.dopThreshold=3;
			}
                java.lang.String s5=value.get(5).trim();
			if(!s5.isEmpty()) {
                    this.precision=java.lang.Double.valueOf(s5);
			}
			// The suffix is read only when there are exactly seven fields; longer lists leave it
			// empty.
			if(s==7) {
                    this.suffix=value.get(6).trim();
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
