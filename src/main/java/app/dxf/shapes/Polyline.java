/*
 * Open polyline shape. Its centroid is the midpoint of its first segment, or its single point when
 * it has only one. Hit testing walks consecutive pairs of points and never closes back to the
 * start. For each segment that the outcodes do not rule out, it keeps the running smallest squared
 * distance from the box center to either endpoint or to the line through them. It writes that
 * value to fx[0] and reports a hit once the minimum is within ts squared.
 */
package app.dxf.shapes;

import app.files.Point2D;
import geometry.BoundingBox;
import numeric.MathUtil;

public class Polyline extends Shape {
	
	public Polyline(int size) {
		super(size);
		type = ShapeType.etPolyline;
	}
	
    @Override
    public boolean computeCentroid(Point2D c) {
        boolean result = false;
        // Only the first two points are used, so (0,0),(4,2),(100,100) gives (2,1).
        if (points.size() >= 2) {
        	result = true;
            c.xCoord = (points.get(0).xCoord + points.get(1).xCoord) / 2;
            c.yCoord = (points.get(0).yCoord + points.get(1).yCoord) / 2;
        } 
        else if (points.size() >= 1){
        	result = true;
            c.xCoord = points.get(0).xCoord;
            c.yCoord = points.get(0).yCoord;
        }
        return result;
    }

	@Override
	public boolean testHit(final double ts, final BoundingBox bb, double[] fx) {
        int i1;
        int outcode1, outcode2;
        double x1, x2, y1, y2;
        boolean draw;
        boolean hit;
        double A, B;
        double minx, miny, maxx, maxy;
        double bbx, bby;
		final int size = points.size();
		// Fewer than two points form no segment, so the result is false and fx is left untouched.
		if (size < 2) return false;
        bbx = bb.getCenterX();
        bby = bb.getCenterY();
          
        minx = bb.getMinX();
        maxx = bb.getMaxX();
        miny = bb.getMinY();
        maxy = bb.getMaxY();
        draw = false;
        hit = false;
        y1 = points.get(0).yCoord;
        x1 = points.get(0).xCoord;
        double len = 1.0E30D;
        // The loop stops at size-1, so the last point is only ever the end of a segment; unlike
        // Polygon, there is no wrap back to point 0.
        for (int i = 0; i < size-1; i = i1) {
          	i1 = i + 1;
          	y2 = points.get(i1).yCoord;
          	x2 = points.get(i1).xCoord;
          	// TestRectangle
          	outcode1 = (x1 < minx) ? 1 : 0;
            if (x1 > maxx) outcode1 |= 2;
            if (y1 < miny) outcode1 |= 4;
            if (y1 > maxy) outcode1 |= 8;
            
            if (x2 < minx) {
              	outcode2 = 1;
            } else {
               	outcode2 = 0;
            }
            if (x2 > maxx) outcode2 |= 2;
            if (y2 < miny) outcode2 |= 4;
            if (y2 > maxy) outcode2 |= 8;
            draw = ((outcode1 | outcode2) == 0);
            if (!draw) draw = ((outcode1 & outcode2) == 0);
                        
           if(draw) {                          
               double len2 = (x1 - bbx) * (x1 - bbx) + (y1 - bby) * (y1 - bby);
               if (len2 < len) len = len2;
               len2 = (x2 - bbx) * (x2 - bbx) + (y2 - bby) * (y2 - bby);
               if (len2 < len) len = len2;
                
               // GetDistanceSquard vs Line
               A = y1 - y2;
               B = x2 - x1;
               double C = MathUtil.norm(B, B, A * A);
               if (C != 0.0D) {
                  A /= C;
                  B /= C;
                  C = -(x1 * A + y1 * B);
                  draw = true;
               } else {
                  draw = false;
                  C = 0.0D;
               }
                
              if (draw) {
                  len2 = Math.abs(B * bby + A * bbx + C);	
                  len2 *= len2;
                  if (len2 < len) len = len2;
              }
                
              fx[0] = len;
              hit = !(len > ts * ts);
            }
            x1 = x2;
            y1 = y2;
        }
        return hit;
	}
	
}
