/*
 * Reads a projection file of OGC WKT text, builds a tree of bracketed nodes from it, and fills an
 * ellipsoid object and a projection parameter object. load must be called before getEllipsoid or
 * getProjection. It resets both to null first, so they reflect only the latest call. parseNode
 * turns the text into WktNode trees, findNode searches them depth first, and getParameter reads
 * named PARAMETER entries under the PROJCS node.
 */
package app.dxf.shapes;

import app.activity.ParseStringList;
import app.files.FileUtils;
import coordsystem.type.ProjectionType;
import com.geo.coordconvert.CoordinateSystem_EllipsoidParameter;
import com.geo.coordconvert.CoordinateSystem_ProjectParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ProjectionParser	{

    private CoordinateSystem_EllipsoidParameter ellipsoid;
    private CoordinateSystem_ProjectParameter projection;	
 
    
    public ProjectionParser() {
		super();
		 ellipsoid = null;
		 projection = null;
	}

    /**
     * Parses a WKT node and its children; null when the text has no '['.
     */
    private WktNode parseNode(final String wkt) {
    	
        String parameter = wkt;
    	WktNode node;
    	WktNode node2;
    	StringBuffer buf2;
    	StringBuffer buf3;
    	if (parameter.indexOf('[') < 0 ) return null;
    	node = new WktNode();
    	int it = parameter.indexOf('[');
    	node.name = parameter.substring(0, it);
    	buf2 = new StringBuffer();

    	// Copies everything inside the outermost brackets and drops the quotes. ']' lowers the
    	// depth before the copy and '[' raises it after, so the outer pair is left out while inner
    	// pairs stay. For example, PARAMETER["scale_factor",1] gives the name PARAMETER and the
    	// value scale_factor,1.
    	int bracket = 0;
    	for (int i = 0; i < parameter.length(); i++) {
    		if (parameter.charAt(i) != '\"') {
    			if (parameter.charAt(i) == ']') bracket--;
    			if (bracket > 0) buf2.append(parameter.charAt(i));
    			if (parameter.charAt(i) == '[') bracket++;
    		}
    	}
    	parameter = buf2.toString();
    	node.value = parameter;
      
    	ArrayList<String> lst = new ArrayList<String>();
    	// Splits the value on commas at bracket depth 0. Each piece that holds a '[' becomes a
    	// child node, while plain fields such as numbers stay only in the value.
    	bracket = 0;
    	buf3 = new StringBuffer();
    	for (int i=0; i < parameter.length(); i++) {
    		if ((bracket == 0) && (parameter.charAt(i) ==  ',')) {
    			lst.add(buf3.toString());
    			buf3 = new StringBuffer();
    		} else {
    			if (parameter.charAt(i) == '[') bracket++;
    			if (parameter.charAt(i) == ']') bracket--;
    			buf3.append(parameter.charAt(i));
    		}
    	}
    	lst.add(buf3.toString());

    	for (int i = 0; i <lst.size(); i++) {
    		node2 = parseNode(lst.get(i));
    		if (node2 != null) node.children.add(node2);
    	}
       return node;
    }

   /**
    * Returns 3 when both the ellipsoid and the projection are set, and 2 for a GEOGCS without a
    * PROJCS, which sets nothing. Every other case returns 1: a missing or unreadable file, no
    * SPHEROID, a SPHEROID without exactly three fields, no PROJCS, or an empty PROJECTION. A
    * result of 1 can still leave the ellipsoid set when a SPHEROID is found with neither a PROJCS
    * nor a GEOGCS.
    */
   public int load(final String spr) {
	   	String name;
	   	ParseStringList lst;
	   	WktNode node;
	   	WktNode n1;
	   	WktNode n2;
	   	WktNode n3;
	   	InputStream is;
    	File config =  new File(spr);
    	ellipsoid = null;
    	projection = null;
    	if (!config.exists()) return 1;    	

    	byte[] buffer = new byte[1024];
        StringBuilder sb = new StringBuilder();
        int ret = 0;

        try {
            is = new FileInputStream(config);
            int bytesread;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((bytesread = is.read(buffer)) != -1) {
            	bos.write(buffer, 0, bytesread);
            }
            sb.append(bos.toString());
            FileUtils.closeQuietly(is);
        } catch (final Exception e) {
            return 1;
        }

        node = parseNode(sb.toString());      
        lst = new ParseStringList();
        n1 = findNode(node, "PROJCS");
        n3 = findNode(node, "GEOGCS");
        if ((n1 == null) && (n3 != null)) {            
        	return 2;
        }
        n2 = findNode(node, "SPHEROID");
        if (n2 == null) {        	
        	return 1;
        }
        // The SPHEROID value must split into exactly three fields: the name, then two numbers that
        // are passed to setDa and setDf.
        ret = lst.split2(n2.value, ',');
        if (ret != 3) {
        	lst.reset();
        	return 1;
        }
        
        ellipsoid = new CoordinateSystem_EllipsoidParameter();
        ellipsoid.setStrName(lst.getParseString(0, false).asString());
        ellipsoid.setDa(lst.getDistance(1, 0));
        ellipsoid.setDf(lst.getDistance(2, 0));
        
        lst.reset();
        if (n1 == null) {  		
        	return 1;
        }
        name = "";
        projection = new CoordinateSystem_ProjectParameter();
        n2 = findNode(n1,"PROJECTION");
        if (n2 != null) name = n2.value;
        if (name.isEmpty()) {
        	projection = null;
        	return 1;
        }
        if (name.equalsIgnoreCase("Lambert_Conformal_Conic_1SP")) {
        	projection.setNType(ProjectionType.PRJ_LAMBERT_CONFORMAL_CONIC_1SP.getCode()); // Lambert conformal conic with one standard parallel
           	projection.setDCentralMeridian(getParameter(n1, "central_meridian"));
           	// In every branch, false_northing goes to DTx and false_easting goes to DTy.
           	projection.setDTx(getParameter(n1, "false_northing"));
        	projection.setDTy(getParameter(n1, "false_easting"));
        	projection.setDTK(getParameter(n1, "scale_factor"));
        	projection.setDReferenceLatitude(getParameter(n1, "latitude_of_origin"));  
        } else if (name.equalsIgnoreCase("Lambert_Conformal_Conic_2SP")) {
        	projection.setNType(ProjectionType.PRJ_LAMBERT_CONFORMAL_CONIC_2SP.getCode()); // Lambert conformal conic with two standard parallels
           	projection.setDCentralMeridian(getParameter(n1, "central_meridian"));
           	projection.setDReferenceLatitude(getParameter(n1, "latitude_of_origin"));
        	projection.setDTx(getParameter(n1, "false_northing"));
        	projection.setDTy(getParameter(n1, "false_easting"));
        	projection.setDParallel1(getParameter(n1, "standard_parallel_1"));
        	projection.setDParallel2(getParameter(n1, "standard_parallel_2"));
     	      
        } else if (name.equalsIgnoreCase("Transverse_Mercator")) {
        	projection.setNType(ProjectionType.PRJ_TRANSVERSE_MERCATOR.getCode()); // Transverse Mercator
           	projection.setDCentralMeridian(getParameter(n1, "central_meridian"));
        	projection.setDTx(getParameter(n1, "false_northing"));
        	projection.setDTy(getParameter(n1, "false_easting"));
        	projection.setDTK(getParameter(n1, "scale_factor"));
        	projection.setDReferenceLatitude(getParameter(n1, "latitude_of_origin"));
        } else {
        	projection.setNType(ProjectionType.ProjectType_GAUSS.getCode()); // Gauss 
           	projection.setDCentralMeridian(getParameter(n1, "central_meridian"));
        	projection.setDTx(getParameter(n1, "false_northing"));
        	projection.setDTy(getParameter(n1, "false_easting"));
        	projection.setDTK(getParameter(n1, "scale_factor"));
        	projection.setDReferenceLatitude(getParameter(n1, "latitude_of_origin"));
        }

         return 3;
    }
    
    public CoordinateSystem_EllipsoidParameter getEllipsoid() {
    	return ellipsoid;
    }


	/**
	 * Looks only at the direct PARAMETER children of node. It matches their first field
	 * case-sensitively against name and returns the second field through getDistance. It returns 0
	 * when nothing matches, so a missing parameter looks the same as a zero one.
	 */
	public double getParameter(WktNode node, final String name) {
		double ret = 0;
		ParseStringList lst = new ParseStringList();
		int i = 0;
		WktNode node2;
	    while (i < node.children.size()) {
	         node2 = node.children.get(i);
	         if (node2.name.equalsIgnoreCase("PARAMETER")) {
	        	 lst.split2(node2.value, ',');
	        	 if (lst.getParseString(0, false).toString().compareTo(name) == 0) {
	        		 ret = lst.getDistance(1, 0);
	        		 break;
	             }
	          }
	          i++;
	   }
	   lst.reset();
	   return ret;
	}
	

    public CoordinateSystem_ProjectParameter getProjection() {
    	return projection;
    }
    

   /**
    * Pre-order depth-first search with case-insensitive names. It returns the first match in
    * document order, so a SPHEROID nested under GEOGCS inside PROJCS is still found from the root.
    */
   public WktNode findNode(final WktNode node, final String name) {
        if (node == null) return null;
        if (node.name.equalsIgnoreCase(name)) return node;
        WktNode node2;
        for (int i = 0; i < node.children.size(); i++) {
            node2 = findNode(node.children.get(i), name);
            if (node2 != null) {
                return node2;
            }
        }
        return null;
    }

	 
	 
   private class WktNode {
        public String name;
        public String value;
        public List<WktNode> children;

        public WktNode() {
            value = "";
            children = new ArrayList<WktNode>();
        }
    }

}
