/*
 * Holds a string array that is null until assigned and again after reset; copy and copyFrom share
 * the same array object, so a write to one element shows through both.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class StringArraySetting implements Cursor2 {
    @Override public void reset() { values = null; }
    @Override public Cursor2 copy() { StringArraySetting c = new StringArraySetting(); c.values = values; return c; }
    @Override public boolean copyFrom(Cursor2 o) { values = ((StringArraySetting)o).values; return true; }
    @Override public boolean isValid() { return true; }
    public String[] values = null;
}
