/*
 * Keeps text styles by name; a repeated name replaces the earlier style.
 */
package app.dxf.tabledata;

import java.util.Hashtable;

public class StyleRegistry
{
    private Hashtable styles = new Hashtable();

    public void addStyle(AppData textStyle)
    {
        this.styles.put(textStyle.getName(), textStyle);
    }
}
