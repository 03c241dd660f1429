/*
 * Finds the circle through three points from the intersection of perpendicular bisectors, or
 * places three points on a circle given its center and radius. Each three-point setter clears
 * valid and calls computeCircle, which sets valid again only on success. valid therefore tells
 * whether center and radius match the current points.
 */
package app.graphics;

import app.files.Point2D;
import numeric.MathUtil;
import app.util.Interpolator2;

public class ThreePointCircle {
	public double radius = 0.0;
	public Point2D center = new Point2D(  );
	public Point2D first = new Point2D(  );
	public Point2D second = new Point2D(  );
	public Point2D third = new Point2D(  );
	
	public boolean valid = false;
	
	
	/**
	 * Puts the points at the left, right and top of the circle and marks it valid without checking
	 * the radius, so even a zero radius counts as valid.
	 */
	protected void updatePoints()
	{
		this.first.xCoord = this.center.xCoord-this.radius;
		this.first.yCoord = this.center.yCoord;
		this.second.xCoord = this.center.xCoord+this.radius;
		this.second.yCoord = this.center.yCoord;
		this.third.xCoord = this.center.xCoord;
		this.third.yCoord = this.center.yCoord+this.radius;
		this.valid = true;
	}
	
	/**
	 * Coordinates are first shifted by the smallest x and y, and the center is shifted back at the
	 * end. When first and second share a y value, their bisector is the vertical line halfway
	 * between them: center x comes from that line and y from the bisector of second and third. The
	 * next branch mirrors this. Example: (0,0), (2,0), (0,2) take the first branch with center x 1
	 * and a second bisector of slope -(0-2)/2 = 1 through (1,1).
	 */
	protected boolean computeCircle()
	{
		try {
			double minX = Math.min(this.first.xCoord, Math.min(this.second.xCoord, this.third.xCoord));
			double minY = Math.min(this.first.yCoord, Math.min(this.second.yCoord, this.third.yCoord));
			double tX1 = this.first.xCoord-minX;
			double tY1 = this.first.yCoord-minY;
			double tX2 = this.second.xCoord-minX;
			double tY2 = this.second.yCoord-minY;
			double tX3 = this.third.xCoord-minX;
			double tY3 = this.third.yCoord-minY;
			double tX, tSlope1, tYIntercept1, tSlope2;
			
			if (Math.abs(tY2-tY1) < 1e-08) {
				tSlope2 = tY3-tY2;
				// A zero difference here means all three points lie on one horizontal line, so no
				// circle exists.
				if (tSlope2 == 0.0) {
					return false;
				}
				tSlope2 = -(tX3-tX2)/tSlope2;
				tX = (tX1+tX2)/2.0;
				tYIntercept1 = Interpolator2.interpolate(tX, (tX3+tX2)/2.0, tSlope2, (tY3+tY2)/2.0);
				this.center.xCoord = tX;
				this.center.yCoord = tYIntercept1;
			} else if (Math.abs(tY3-tY2) < 1e-08) {
				tSlope1 = tY2-tY1;
				if (tSlope1 == 0.0) {
					return false;
				}
				tSlope1 = -(tX2-tX1)/tSlope1;
				tX = (tX3+tX2)/2.0;
				tYIntercept1 = Interpolator2.interpolate(tX, (tX1+tX2)/2.0, tSlope1, (tY1+tY2)/2.0);
				this.center.xCoord = tX;
				this.center.yCoord = tYIntercept1;
			} else {
				double slope1, slope2, xIntercept1, xIntercept2, yIntercept1, yIntercept2, y1;
				
				double diff = tY2-tY1;
				if (diff == 0.0) {
					return false;
				}
				slope1 = -(tX2-tX1)/diff;
				yIntercept1 = (tY1+tY2)/2.0;
				xIntercept1 = (tX1+tX2)/2.0;
				diff = tY3-tY2;
				if (diff == 0.0) {
					return false;
				}
				slope2 = -(tX3-tX2)/diff;
				yIntercept2 = (tY2+tY3)/2.0;
				xIntercept2 = (tX2+tX3)/2.0;
				y1 = yIntercept1;
				// parallel bisectors: the points are collinear, so there is no circle
				if (slope1-slope2 == 0.0) {
					return false;
				}
				diff = slope1-slope2;
				this.center.xCoord = tX = (slope1*xIntercept1-slope2*xIntercept2+yIntercept2-yIntercept1)/diff;
				this.center.yCoord = Interpolator2.interpolate(tX, xIntercept1, slope1, y1);
			}
			// The radius uses the second point's offset from the center while both are still in
			// shifted coordinates.
			tX1 = tX2-this.center.xCoord;
			tY1 = tY2-this.center.yCoord;
			this.radius = MathUtil.hypotenuse(tY1, tY1, tX1*tX1);
			this.center.xCoord += minX;
			this.center.yCoord += minY;
			this.valid = true;
		} catch (Exception exx) {
			exx.printStackTrace();
		}
		return this.valid;
	}
	
	public void setThreePoints( Point2D pt1, Point2D pt2, Point2D pt3 )
	{
		this.first.set(pt1);
		this.second.set(pt2);
		this.third.set(pt3);
		this.valid = false;
		this.computeCircle(  );
	}
	
	/**
	 * floats must hold at least six values, read as x,y pairs for the three points.
	 */
	public void setFloats( float[] floats )
	{
		this.first.setCoords(floats[0], floats[1]);
		this.second.setCoords(floats[2], floats[3]);
		this.third.setCoords(floats[4], floats[5]);
		this.valid = false;
		this.computeCircle(  );
	}
	
	public void setPointArray( Point2D[] pointArray )
	{
		this.first.set(pointArray[0]);
		this.second.set(pointArray[1]);
		this.third.set(pointArray[2]);
		this.valid = false;
		this.computeCircle(  );
	}
	
	public void setCenter( double centreX, double centreY, double rad )
	{
		this.center.xCoord = centreX;
		this.center.yCoord = centreY;
		this.radius = rad;
		this.valid = false;
		this.updatePoints(  );
	}
	
	public void setCenterAndPoint( Point2D centrePt, Point2D ptOnCirc )
	{
		this.center.xCoord = centrePt.xCoord;
		this.center.yCoord = centrePt.yCoord;
		this.radius = this.center.distanceTo(ptOnCirc);
		this.valid = false;
		this.updatePoints(  );
	}
	
}
