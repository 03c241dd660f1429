/*
 * VIEWPORT entity holding clip, view, lens, snap and UCS geometry as objects made once and
 * returned by reference, a set of frozen layer names, and VPORT table values written through
 * setters.
 */
package app.dxf.tabledata;

import app.model2.CircleGeometry;
import app.model2.Point3D;

import java.util.HashSet;
import java.util.Set;

public class Viewport extends Entity
{
    private CircleGeometry backClip = new CircleGeometry();
    private CircleGeometry frontClip = new CircleGeometry();
    /**
     * A set, so adding a layer name twice keeps one entry.
     */
    private Set frozenLayers = new HashSet();
    private CircleGeometry lensCenter = new CircleGeometry();
    private CircleGeometry snapBase = new CircleGeometry();
    private CircleGeometry viewCenter = new CircleGeometry();
    /**
     * This object, returned by getViewHeight, is separate from the double that setViewHeight
     * writes; the two are not linked.
     */
    private CircleGeometry viewHeight = new CircleGeometry();
    /**
     * Direction and UCS vectors are Point3D while most other view values are CircleGeometry; both
     * kinds are returned by reference.
     */
    private Point3D viewDirection = new Point3D();
    private CircleGeometry viewTarget = new CircleGeometry();
    private Point3D ucsOrigin = new Point3D();
    private Point3D ucsXAxis = new Point3D();
    private Point3D ucsYAxis = new Point3D();

    /**
     * Everything is set up by the field initializers.
     */
    public Viewport()
    {
    }

    public void addFrozenLayer(String value)
    {
        this.frozenLayers.add(value);
    }

    public CircleGeometry getViewTarget()
    {
        return this.viewTarget;
    }

    public CircleGeometry getViewHeight()
    {
        return this.viewHeight;
    }

    public CircleGeometry getViewCenter()
    {
        return this.viewCenter;
    }

    public CircleGeometry getLensCenter()
    {
        return this.lensCenter;
    }

    public CircleGeometry getSnapBase()
    {
        return this.snapBase;
    }

    public Point3D getUcsOrigin()
    {
        return this.ucsOrigin;
    }

    public Point3D getUcsXAxis()
    {
        return this.ucsXAxis;
    }

    public Point3D getUcsYAxis()
    {
        return this.ucsYAxis;
    }

    public CircleGeometry getFrontClip()
    {
        return this.frontClip;
    }

    public Point3D getViewDirection()
    {
        return this.viewDirection;
    }

    public CircleGeometry getBackClip()
    {
        return this.backClip;
    }

    @Override
    public String typeName()
    {
        return "VIEWPORT";
    }

    /** The VPORT table fields (ViewPortHandler): name, view height, aspect ratio. */
    private String name;
    private double viewHeightValue;
    private double aspectRatio;

    /**
     * The name stays null until this runs.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * False until setActive runs; nothing here sets it back to false.
     */
    private boolean active;

    public void setActive() {
        this.active = true;
    }

    public void setViewHeight(double viewHeightValue) {
        this.viewHeightValue = viewHeightValue;
    }

    /**
     * Stored as given, with no check for zero or negative values.
     */
    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
