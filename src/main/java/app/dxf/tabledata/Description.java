/*
 * Stores a description text and a set of line type fields, each stored as given with no
 * validation; only text and name can be read back.
 */
package app.dxf.tabledata;

public class Description
{
    private String text = "";

    public String getText()
    {
        return this.text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    /** The line type (LTYPE) fields: name, alignment code, pattern length, scale, dash lengths. */
    private String name = "";
    private int alignment;
    private double length;
    /**
     * Starts at 1.0 rather than 0 when setScale is never called.
     */
    private double scale = 1.0;
    private double[] style;

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setAlignment(int alignment)
    {
        this.alignment = alignment;
    }

    public void setLength(double length)
    {
        this.length = length;
    }

    public void setScale(double scale)
    {
        this.scale = scale;
    }

    /**
     * Keeps the caller's array itself, so later edits to that array show here.
     */
    public void setStyle(double[] style)
    {
        this.style = style;
    }
}
