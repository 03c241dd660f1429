/*
 * Holds a string that defaults to "0", which reset restores; copyFrom casts to ZeroTextSetting and
 * returns true whenever that cast and the field read succeed.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class ZeroTextSetting implements Cursor2 {
    @Override public void reset() { value = "0"; }
    @Override public Cursor2 copy() { ZeroTextSetting c = new ZeroTextSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((ZeroTextSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "0";
}
