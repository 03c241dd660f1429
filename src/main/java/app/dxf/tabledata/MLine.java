/*
 * MLINE entity with an origin point returned by reference and a vertex list, both created in the
 * constructor; vertices append in call order, duplicates included.
 */
package app.dxf.tabledata;

import app.model2.CircleGeometry;
import app.model2.MLineVertex;

import java.util.ArrayList;
import java.util.List;

public class MLine extends Entity
{
    protected CircleGeometry origin;
    protected List vertices;

    public MLine()
    {
        this.origin = new CircleGeometry();
        this.vertices = new ArrayList();
    }

    public void addVertex(MLineVertex mLineVertex)
    {
        this.vertices.add(mLineVertex);
    }

    public CircleGeometry getOrigin()
    {
        return this.origin;
    }

    @Override
    public String typeName()
    {
        return "MLINE";
    }
}
