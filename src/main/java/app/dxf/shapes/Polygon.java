/*
 * Polygon shape closed as a ring, so the last edge joins the last point back to the first. The
 * centroid is found in two scans. The first finds the middle of the y range where edges meet the
 * vertical line through the bounding box's center x. The second finds the middle of the x range
 * where edges meet the horizontal line at that y. Hit testing works like Polyline, but it includes
 * the closing edge and needs three points. A centroid is only produced after close has been called
 * on a polygon with two or more points.
 */
package app.dxf.shapes;

import app.files.Point2D;
import geometry.BoundingBox;
import numeric.MathUtil;

public class Polygon extends Shape {
	
	public Polygon(final int size) {
		super(size);
		type = ShapeType.etPolygon;
        closed = false;
	}
	
    private boolean closed;
	
    /**
     * Returns the middle of the crossing values on the line a = position, where a is x and b is y
     * when horizontal is true, and the reverse otherwise. An edge counts when its ends lie on
     * opposite sides of the line or within tolerance of it. Its b is interpolated, unless the two
     * ends' b values differ by less than 0.01, in which case b1 is used as is. If no edge counts,
     * 0.0 is returned.
     */
    private double midpointAt(final double position, final Boolean horizontal) {
    	boolean isInvalid = true;
    	double minValue = 0.0;
    	double maxValue = 0.0;
    	double a1;
        double b1;
        double a2;
        double b2;
        double mid = 0.0;	    	
    	for (int i = 0; i < points.size(); i++) {
            if (horizontal == true) {
                b1 = points.get(i).yCoord;
                a1 = points.get(i).xCoord;
                b2 = points.get((i + 1) % points.size()).yCoord;
                a2 = points.get((i + 1) % points.size()).xCoord;
            } else {
                b1 = points.get(i).xCoord;
                a1 = points.get(i).yCoord;
                b2 = points.get((i + 1) % points.size()).xCoord;
                a2 = points.get((i + 1) % points.size()).yCoord;
            }
            if ((a2 - position) * (a1 - position) <= 1.0E-6D) {
            	if (!(Math.abs(b1 - b2) < 0.01D)) {
            		mid = (position - a1) * (b2 - b1) / (a2 - a1) + b1;
            		b1 = mid;
            	}
            	if (!isInvalid) {
            		minValue = Math.min(minValue, b1);
            		maxValue = Math.max(maxValue, b1);
            	}
            	else {
            		minValue = b1;
            		maxValue = minValue;
            		isInvalid = false;
            	}
            }
    	}
		return (minValue + maxValue) / 2.0;
    }
    
    @Override
    public boolean computeCentroid(Point2D c) {
    	boolean result = false;
    	if ((closed == true) && (points.size() >= 1)) {
            BoundingBox box = new BoundingBox();
            result = draw(box, false);
            if (result == true) {
                // Take the square (0,0),(10,0),(10,10),(0,10): the center x is 5, and the bottom
                // and top edges cross x 5 at y 0 and 10, so y is 5. The right and left edges then
                // cross y 5 at x 10 and 0, so x is 5. Note that x comes from this second scan, not
                // from the box center.
                c.yCoord = midpointAt(box.getCenterX(), true);
                c.xCoord = midpointAt(c.yCoord, false);
            }
    	}
		return result;
    }

	@Override
	public boolean isClosed() {
		return closed;
	}
	
	@Override
	public boolean testHit(final double ts, final BoundingBox bb, double[] fx) {
        int next;
        int outcode1;
        int outcode2;
        double y1;
        double x1;
        double y2;
        double x2;
        double A;
        double B;
        boolean draw;
        boolean hit;
        double bbx;
        double bby;
        double minx;
        double maxx;
        double miny;
        double maxy;
        double C;
        double len;
		final int size = points.size();
		if (size < 3) return false;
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
        len = 1.0E30D;
        // next % size wraps the last edge back to point 0.
        for (int i = 0; i < size; i = next) {
        	next = i + 1;
        	y2 = points.get(next % size).yCoord;
        	x2 = points.get(next % size).xCoord;
        	// TestRectangle
        	outcode1 = (x1 < minx) ? 1 : 0;
            if (x1 > maxx) outcode1 |= 2;
            if (y1 < miny) outcode1 |= 4;
            if (y1 > maxy) outcode1 |= 8;
            
            if (x2 < minx) {
            	outcode2 = 1;
            } 
            else {
            	outcode2 = 0;
            }
            
            if (x2 > maxx) outcode2 |= 2;
            if (y2 < miny) outcode2 |= 4;
            if (y2 > maxy) outcode2 |= 8;
            
            draw = (outcode1 | outcode2) == 0;
            if (!draw) draw = (outcode1 & outcode2) == 0;
                        
        	if (draw) {                             
            	// GetDistanceSquard
            	// between two points
                double len2 = (x1 - bbx) * (x1 - bbx) + (y1 - bby) * (y1 - bby);
                if (len2 < len) len = len2;
                len2 = (x2 - bbx) * (x2 - bbx) + (y2 - bby) * (y2 - bby);
                if (len2 < len) len = len2;
                
                // GetDistanceSquard vs Line
                A = y1 - y2;
                B = x2 - x1;
                C = MathUtil.norm(B, B, A * A);
                if (C != 0.0D) {
                    A /= C;
                    B /= C;
                    C = -(x1 * A + y1 * B);
                    draw = true;
                } else {
                    draw = false;
                    C = 0.0D;			}
                if (draw) {
                	len2 = Math.abs(B * bby + A * bbx + C);
                    len2 *= len2;
                    if (len2 < len) len = len2;
                }
                
            fx[0] = len;
            // len only ever shrinks, so once a drawn edge brings it within ts squared, the result
            // stays true for all later edges. For example, with ts 2 a hit needs some squared
            // distance of at most 4.
            hit = !(len > ts * ts);
            }
            x1 = x2;
            y1 = y2;
        }
		return hit;
	}	
	
	/**
	 * Marks the polygon closed when it has at least two points.
	 */
    public void close(Boolean flag) {
        closed = true;
        if (points.size() < 2) {
          closed = false;
        }
    }

	
}
