/*
 * ELLIPSE entity whose center and normal are created up front and returned by reference, so
 * callers fill them in place.
 */
package app.dxf.tabledata;

import app.model2.CircleGeometry;
import app.model2.Point3D;

public class Ellipse extends Entity
{
    private CircleGeometry center = new CircleGeometry();
    private Point3D normal = new Point3D();

    public Ellipse()
    {
        this.center = new CircleGeometry();
    }

    public CircleGeometry getCenter()
    {
        return this.center;
    }

    public Point3D getNormal()
    {
        return this.normal;
    }

    @Override
    public String typeName()
    {
        return "ELLIPSE";
    }
}
