/*
 * Holds one string that starts and resets to empty; copyFrom replaces it with the argument's
 * value, which may be null if null was assigned there.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptyPrefixSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptyPrefixSetting c = new EmptyPrefixSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptyPrefixSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
