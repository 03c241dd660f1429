/*
 * Holds a string value that starts and resets to "0"; isValid does no parsing, so non-numeric text
 * is also accepted.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class ZeroPortSetting implements Cursor2 {
    @Override public void reset() { value = "0"; }
    @Override public Cursor2 copy() { ZeroPortSetting c = new ZeroPortSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((ZeroPortSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "0";
}
