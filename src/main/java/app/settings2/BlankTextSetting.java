/*
 * Holds one mutable string that starts and resets to empty; copy returns a new holder with the
 * same value, and copyFrom overwrites it and returns true.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class BlankTextSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { BlankTextSetting c = new BlankTextSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((BlankTextSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
