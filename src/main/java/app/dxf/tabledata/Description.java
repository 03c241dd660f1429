package app.dxf.tabledata;

public class Description
{
    /**
     * Empty, not null, until setText is called. setText stores null as given.
     */
    private String text = "";

    public String getText()
    {
        return this.text;
    }

    public void setText(String text)
    {
        this.text = text;
    }
}
