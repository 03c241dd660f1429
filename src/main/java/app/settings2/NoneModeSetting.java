/*
 * Holds a string that defaults to NONE, which reset also restores; copy and copyFrom move the
 * value unchanged, and isValid returns true for any value.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class NoneModeSetting implements Cursor2 {
    @Override public void reset() { value = "NONE"; }
    @Override public Cursor2 copy() { NoneModeSetting c = new NoneModeSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((NoneModeSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "NONE";
}
