/*
 * Turns the keypad's value array into a point: two values give a point with zero height, three a
 * full point, and any other length is ignored.
 */
package survey.keypad;

import app.files.Point3D;

public abstract class PointCallback extends ValueCallback
{
	@Override
	public void setValues(double[] values)
	{
		switch(values.length)
		{
			case 2:
				this.setPoint(new Point3D(values[0], values[1],0));
				break;
			case 3:
				this.setPoint(new Point3D(values[0], values[1], values[2]));
				break;
		}
	}
	
	public abstract void setPoint(Point3D point);
}
