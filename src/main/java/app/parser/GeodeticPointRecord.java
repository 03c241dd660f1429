/*
 * Parses a field list whose first field is "1" into a point record with type id 5 that holds a
 * name, a 3D position, an elevation offset and an optional label. computeCoordinates converts the
 * stored position using a mapping fetched through the owning parser.
 */
package app.parser;

import app.files.GeodeticPoint;
import app.files.Point3D;
import java.util.List;

/**
 * Record geodedico che descrive un punto geodetico caratterizzato da coordinate cartesiane
 * geocentriche
 */
public class GeodeticPointRecord extends GeodeticRecord {
	
	public String name;
	
	public String label;
	
	public Point3D position;
	
	public double elevationOffset;
		
	public GeodeticPointRecord(MapParser w) {
        super(w, 5);
		this.name="";
		this.label="";
		this.position=new Point3D();
		this.elevationOffset=0.0;
	}

	@Override
	public boolean parse(String line, List<String> value) {
		int s=value.size();
		boolean res=s>=4;
    	if(res) {
            res=value.get(0).trim().equals("1");
    		if(res) {
                this.name=value.get(1).trim();
                java.lang.String s2=value.get(2).trim();
    			String[] a=s2.split("\\,");
    			// Field 2 must hold exactly three comma-separated numbers, e.g. "4.1,1.2,4.7" sets
    			// x, y and z. Any other count makes the result false, but the offset and label are
    			// still read.
    			res=(a!=null)&&(a.length==3);
    			if(res) {
                    this.position.xCoord=java.lang.Double.valueOf(a[0]);
                    this.position.yCoord=java.lang.Double.valueOf(a[1]);
                    this.position.zCoord=java.lang.Double.valueOf(a[2]);
    			}
                java.lang.String s3=value.get(3).trim();
    			if(s3.isEmpty()) {
                    // An empty field 3 means an offset of zero.
                    this.elevationOffset=0.0f;
    			}
    			else {
                    this.elevationOffset=java.lang.Double.valueOf(s3);
    			}
    			if(s>4) {
                    // The label is not trimmed. Fields are not reset before parsing, so a list
                    // without field 4 keeps the label from an earlier parse.
                    this.label=value.get(4);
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
	
    /**
     * The owning parser must still be reachable, because owner is only a weak reference.
     */
    public GeodeticPoint computeCoordinates(boolean b) {
        // Converts position through the "SYSTEM.ELL.GRS1980" ellipsoid of the owner's coordinate set;
        // when b is false the elevation offset is subtracted from the height.
        geodesy2.ProjectionModel s=owner.get().getMap().getCoordinateSet().findMapping("SYSTEM.ELL.GRS1980");
        GeodeticPoint ret=new GeodeticPoint();
        s.toOffset(this.position,ret);
        // For example, with b false, an altitude of 120.0 and an offset of 1.5 give 118.5.
        if(!b) {
            ret.altitude-=this.elevationOffset;
        }
    	return ret;
    }

	@Override
	public int getFieldCount() {
		return 1;
	}

}
