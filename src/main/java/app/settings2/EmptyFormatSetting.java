/*
 * Holds a single string initialised to empty; reset restores that same default, so a freshly
 * constructed instance and a reset one cannot be told apart.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptyFormatSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptyFormatSetting c = new EmptyFormatSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptyFormatSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
