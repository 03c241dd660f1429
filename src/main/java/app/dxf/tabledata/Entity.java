/*
 * Base for drawing entities, holding extrusion, layer, color index, line weight and style name;
 * each subclass supplies typeName, which EntityMap uses as its grouping key.
 */
package app.dxf.tabledata;

public abstract class Entity
{
    /**
     * Each entity owns its own axis, whose normal starts at (0,0,1).
     */
    protected ArbitraryAxis extrusion = new ArbitraryAxis();
    protected Drawing layer;
    protected int colorIndex = 0;
    protected int lineWeight = 0;
    protected String styleName = "";

    public int getLineWeight()
    {
        return this.lineWeight;
    }

    /**
     * The extrusion setters write into that axis's normal in place, so the X and Y axes it derives
     * follow the new values.
     */
    public void setExtrusionX(double d)
    {
        this.extrusion.normal.setX(d);
    }

    public void setExtrusionY(double d)
    {
        this.extrusion.normal.setY(d);
    }

    public void setExtrusionZ(double d)
    {
        this.extrusion.normal.setZ(d);
    }

    public Drawing getLayer()
    {
        return this.layer;
    }

    public void setLayer(Drawing drawing)
    {
        this.layer = drawing;
    }

    public void setLineWeight(int i)
    {
        this.lineWeight = i;
    }

    public void setColorIndex(int i)
    {
        this.colorIndex = i;
    }

    public void setStyleName(String str)
    {
        this.styleName = str;
    }

    public abstract String typeName();
}
