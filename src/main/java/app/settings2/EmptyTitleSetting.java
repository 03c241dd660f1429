/*
 * Holds a public string that defaults to empty; copyFrom casts its argument to EmptyTitleSetting
 * and copies value, so it fails on null or on other Cursor2 types.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptyTitleSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptyTitleSetting c = new EmptyTitleSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptyTitleSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
