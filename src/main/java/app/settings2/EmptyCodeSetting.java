/*
 * Stores a string that begins empty; copy builds a fresh instance sharing the same immutable
 * String, and copyFrom overwrites value, then reports success with true.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptyCodeSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptyCodeSetting c = new EmptyCodeSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptyCodeSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
