/*
 * Holds a single public string, empty at first and after reset; copy returns a new instance
 * carrying the same value, typed as Cursor2, so callers must cast it.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptySourceSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptySourceSetting c = new EmptySourceSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptySourceSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
