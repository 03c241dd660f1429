package geodesy2;

import app.files.Point3D;

public class ProjectionParams6 implements Cloneable
{
	public boolean enabled;
	public Point3D minPoint;
	public Point3D maxPoint;

	public int zone;
	public double tolerance;

	public ProjectionParams6 copy()
	{
		try
		{
			// clone() yields a field-by-field copy, then minPoint and maxPoint are replaced by
			// their copy() results. A null point throws NullPointerException.
			ProjectionParams6 params = (ProjectionParams6)clone();
			params.minPoint = minPoint.copy();
			params.maxPoint = maxPoint.copy();

			return params;
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException(e);
		}
	}

}
