/*
 * Keeps one string value, "0" at construction and after reset; copy and copyFrom transfer it as
 * text without converting it to a number.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class ZeroStringSetting implements Cursor2 {
    @Override public void reset() { value = "0"; }
    @Override public Cursor2 copy() { ZeroStringSetting c = new ZeroStringSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((ZeroStringSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "0";
}
