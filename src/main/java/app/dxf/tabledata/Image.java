/*
 * IMAGE entity holding an image origin, a clip boundary origin and size, and clip vertices
 * appended in call order; the three points are made in the constructor and returned by reference.
 */
package app.dxf.tabledata;

import app.model2.CircleGeometry;

import java.util.ArrayList;

public class Image extends Entity
{
    protected CircleGeometry clipBoundaryOrigin;
    protected CircleGeometry clipBoundarySize;
    protected CircleGeometry imageOrigin;
    protected ArrayList clipVertices = new ArrayList();

    public Image()
    {
        this.imageOrigin = new CircleGeometry();
        this.clipBoundaryOrigin = new CircleGeometry();
        this.clipBoundarySize = new CircleGeometry();
    }

    public void addClipVertex(CircleGeometry point3D)
    {
        this.clipVertices.add(point3D);
    }

    public CircleGeometry getOrigin()
    {
        return this.imageOrigin;
    }

    /**
     * Hands back the clip boundary origin, so writes through it land there.
     */
    public CircleGeometry getUvOrigin()
    {
        return this.clipBoundaryOrigin;
    }

    public CircleGeometry getSize()
    {
        return this.clipBoundarySize;
    }

    @Override
    public String typeName()
    {
        return "IMAGE";
    }
}
