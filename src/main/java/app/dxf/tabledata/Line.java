/*
 * LINE entity holding a start and an end point that callers either fill in place or replace.
 */
package app.dxf.tabledata;

import app.model2.CircleGeometry;

public class Line extends Entity
{
    private CircleGeometry endPoint = new CircleGeometry();
    private CircleGeometry startPoint = new CircleGeometry();

    public CircleGeometry getEndPoint()
    {
        return this.endPoint;
    }

    public CircleGeometry getStartPoint()
    {
        return this.startPoint;
    }

    /**
     * Replacing swaps the object, so a point got earlier from the getter no longer belongs to this
     * line.
     */
    public void setEndPoint(CircleGeometry endPoint)
    {
        this.endPoint = endPoint;
    }

    public void setStartPoint(CircleGeometry startPoint)
    {
        this.startPoint = startPoint;
    }

    @Override
    public String typeName()
    {
        return "LINE";
    }
}
