package app.dxf.tabledata;

import androidx.lifecycle.TableAndVectorUtils;

import app.model2.Point3D;

public class ArbitraryAxis
{
    /**
     * The default normal lies on the Z axis, so it takes the near-Z branch of getXAxis.
     */
    protected Point3D normal = new Point3D(0.0d, 0.0d, 1.0d);

    public Point3D getXAxis()
    {
        // A normal within 1/64 of the Z axis takes its X axis from the Y axis instead
        if (Math.abs(this.normal.getX()) < 0.015625d && Math.abs(this.normal.getY()) < 0.015625d)
        {
            return TableAndVectorUtils.crossProduct(Axes.AXIS_Y, this.normal);
        }
        return TableAndVectorUtils.crossProduct(Axes.AXIS_Z, this.normal);
    }

    public Point3D getYAxis()
    {
        // Built from the normal and the X axis, so it follows whichever branch getXAxis took.
        return TableAndVectorUtils.crossProduct(this.normal, getXAxis());
    }
}
