/*
 * MTEXT entity that adds a column count, 1 until set, and rebuilds its layout from itself each
 * time its text is set.
 */
package app.dxf.tabledata;

import app.model2.ItemCollection;
import app.model2.TextLayoutFactory;

public class MText extends TextEntity
{
    private int columnCount = 1;

    public int getColumnCount()
    {
        return this.columnCount;
    }

    public ItemCollection getLayout()
    {
        return this.style;
    }

    public void setColumnCount(int i)
    {
        this.columnCount = i;
    }

    @Override
    public void setValueWithStyle(String str)
    {
        this.value = str;
        // Runs after the value is stored, so the layout is built from an object already holding
        // the new text.
        this.style = TextLayoutFactory.createLayout(this);
    }

    @Override
    public String typeName()
    {
        return "MTEXT";
    }
}
