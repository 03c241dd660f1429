package app.dxf.tabledata;

import app.model2.CircleGeometry;
import app.model2.Point3D;

/**
 * Holds three points and a frame, each created with the object. The getters return the live
 * fields, so callers fill them in place.
 */
public class EntityFrames
{
    private Point3D center = new Point3D();
    private Point3D end = new Point3D();
    private CircleGeometry frame = new CircleGeometry();
    private Point3D start = new Point3D();

    public CircleGeometry getFrame()
    {
        return frame;
    }

    public Point3D getStart()
    {
        return start;
    }

    public Point3D getEnd()
    {
        return end;
    }

    public Point3D getCenter()
    {
        return center;
    }
}
