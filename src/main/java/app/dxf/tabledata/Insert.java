/*
 * INSERT entity naming a block and holding its position point, returned by reference so callers
 * fill it in place.
 */
package app.dxf.tabledata;

import app.model2.CircleGeometry;

public class Insert extends Entity
{
    private CircleGeometry position = new CircleGeometry();
    /**
     * Empty rather than null until set.
     */
    private String blockName = "";

    public String getBlockName()
    {
        return this.blockName;
    }

    public CircleGeometry getPosition()
    {
        return this.position;
    }

    public void setBlockName(String value)
    {
        this.blockName = value;
    }

    @Override
    public String typeName()
    {
        return "INSERT";
    }
}
