/*
 * XLINE subtype of RayEntity that only supplies its type name.
 */
package app.dxf.tabledata;

public class XLine extends RayEntity
{
    @Override
    public String typeName()
    {
        return "XLINE";
    }
}
