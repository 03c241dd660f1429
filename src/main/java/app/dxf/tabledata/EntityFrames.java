/*
 * Holds a frame geometry and start, end, center and base points, each made once and returned by
 * reference for callers to fill in place, plus VIEW table fields written through plain setters
 * that store values as given.
 */
package app.dxf.tabledata;

import app.model2.CircleGeometry;
import app.model2.Point3D;

public class EntityFrames
{
    /**
     * None of these point fields has a setter, so each getter always returns the same instance.
     */
    private Point3D center = new Point3D();
    private Point3D end = new Point3D();
    private CircleGeometry frame = new CircleGeometry();
    private Point3D start = new Point3D();
    private Point3D basePoint = new Point3D();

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

    public Point3D getBasePoint()
    {
        return basePoint;
    }

    public Point3D getCenter()
    {
        return center;
    }

    /** The VIEW table fields (ViewHandler): name, twist angle, scales, offsets, flags, front clip. */
    private String name;
    private double rotation;
    private double scaleX;
    private double scaleY;
    private double scaleZ;
    private double offsetX;
    private double offsetY;
    /**
     * Kept as a boolean, while projection and forceBackVisible stay ints holding whatever code the
     * caller passes.
     */
    private boolean bitmap;
    private int projection;
    private double frontClip;
    private int forceBackVisible;

    /**
     * No setter checks ranges or null; values pass straight into the fields.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    public void setScaleX(double scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(double scaleY) {
        this.scaleY = scaleY;
    }

    public void setScaleZ(double scaleZ) {
        this.scaleZ = scaleZ;
    }

    public void setOffsetX(double offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(double offsetY) {
        this.offsetY = offsetY;
    }

    public void setBitmap(boolean bitmap) {
        this.bitmap = bitmap;
    }

    public void setProjection(int projection) {
        this.projection = projection;
    }

    public void setFrontClip(double frontClip) {
        this.frontClip = frontClip;
    }

    public void setForceBackVisible(int forceBackVisible) {
        this.forceBackVisible = forceBackVisible;
    }
}
