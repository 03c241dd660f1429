/*
 * Stores a single string that defaults to empty; copy creates a new EmptyPathSetting whose value
 * refers to the same immutable String as the source.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptyPathSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptyPathSetting c = new EmptyPathSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptyPathSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
