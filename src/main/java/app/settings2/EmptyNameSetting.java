/*
 * Wraps a string setting whose default and reset value are both empty; isValid performs no check
 * and returns true whatever value holds.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptyNameSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptyNameSetting c = new EmptyNameSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptyNameSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
