package unnamed;

import com.vividsolutions.jts.geom.Coordinate;

/**
 * An implementation of <i>Homogeneous Coordinates</i> to perform line intersection and other functions.
 */
public class HomogeneousPoint 
{
	/**
	 * Computes the intersection point of two lines (p1-p2 and p3-p4).
	 * 
	 * @param p1 point 1
	 * @param p2 point 2
	 * @param p3 point 3
	 * @param p4 point 4
	 * @return the intersection point of the two lines
	 * @throws DegenerateException if there is no intersection point
	 */
	public static Coordinate intersection(Coordinate p1, Coordinate p2, 
			Coordinate p3, Coordinate p4)
			throws DegenerateException {

	
		// The cross product of two points gives the line through them.
		HomogeneousPoint l1 = new HomogeneousPoint(new HomogeneousPoint(p1), new HomogeneousPoint(p2));
		HomogeneousPoint l2 = new HomogeneousPoint(new HomogeneousPoint(p3), new HomogeneousPoint(p4));
		
		// The cross product of two lines gives their intersection point.
		HomogeneousPoint intHom = new HomogeneousPoint(l1, l2);
		
		Coordinate intPt = new Coordinate();
		intPt.x = intHom.getX();
		intPt.y = intHom.getY();
		return intPt;

	}
	
	public double numX;
	public double numY;
	public double denom;
	
	public HomogeneousPoint(double x, double y, double w) {
		this.numX = x;
		this.numY = y;
		this.denom = w;
	}

	public HomogeneousPoint(Coordinate coord) {
		this.numX = coord.x;
		this.numY = coord.y;
		this.denom = 1.0;
	}

	/**
	 * Homogeneous cross product of p1 and p2, giving either a line through two points or the
	 * meeting point of two lines.
	 */
	public HomogeneousPoint(
		HomogeneousPoint p1, HomogeneousPoint p2) {
		this.numX = (((double) p1.numY) * p2.denom) - (((double) p2.numY) * p1.denom);
		this.numY = (((double) p1.denom) * p2.numX) - (((double) p2.denom) * p1.numX);
		this.denom = (((double) p1.numX) * p2.numY) - (((double) p2.numX) * p1.numY);
	}
		
	/**
	 * @return x value of homogeneous point
	 * @throws DegenerateException if the point is infinite or NaN
	 */
	public double getX() throws DegenerateException {
		// Parallel lines give denom 0, so the result is infinite; coincident lines give 0/0, which
		// is NaN. Either way DegenerateException is thrown. Example: y=0 and y=1 meet nowhere.
		double x = (double) (numX / denom);
		if (Double.isNaN(x) || Double.isInfinite(x)) throw new DegenerateException();
		return x;
	}
		
	/**
	 * @return y value of homogeneous point
	 * @throws DegenerateException if the point is infinite or NaN
	 */
	public double getY() throws DegenerateException {
		double y = (double) (numY / denom);
		if (Double.isNaN(y) || Double.isInfinite(y)) throw new DegenerateException();
		return y;
	}
}
