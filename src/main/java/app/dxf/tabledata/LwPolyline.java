/*
 * LWPOLYLINE subtype of PolylineEntity that adds one constant width, 0 until set.
 */
package app.dxf.tabledata;

public class LwPolyline extends PolylineEntity
{
    private double constantWidth = 0.0d;

    public double getConstantWidth()
    {
        return this.constantWidth;
    }

    public void setConstantWidth(double d)
    {
        this.constantWidth = d;
    }

    @Override
    public String typeName()
    {
        return "LWPOLYLINE";
    }
}
