package app.transform2;

import app.dxf.tabledata.ArbitraryAxis;

import app.model2.CircleGeometry;
import app.model2.Point3D;

public class AffineMapper 
{
	protected CircleGeometry origin;
	protected Point3D primaryAxis;
	protected Point3D secondaryAxis;
	
	/**
	 * The origin is always (0, 0, 0), so results depend only on the two axes.
	 */
	public AffineMapper(ArbitraryAxis aa)
	{
		CircleGeometry _origin = new CircleGeometry(0, 0, 0);
		Point3D _primaryAxis = aa.getXAxis(); //primary axis is the X axis of the arbitrary axis object
		Point3D _secondaryAxis = aa.getYAxis(); //secondary axis is the Y axis of the arbitrary axis object
		
		origin = _origin;
		primaryAxis = _primaryAxis;
		secondaryAxis = _secondaryAxis;
	}
	
	/**
	 * Maps (u, v) to origin + u*X + v*Y. For example, u = 2 and v = 3 with X = (1,0,0) and Y =
	 * (0,1,0) give (2, 3, 0).
	 */
	public CircleGeometry transform(double u, double v)
	{
		CircleGeometry cg = new CircleGeometry();
		
		cg.setX(origin.getX() + u * primaryAxis.getX() + v * secondaryAxis.getX());
		cg.setY(origin.getY() + u * primaryAxis.getY() + v * secondaryAxis.getY());
		cg.setZ(origin.getZ() + u * primaryAxis.getZ() + v * secondaryAxis.getZ());
		
		return cg;
	}
}
