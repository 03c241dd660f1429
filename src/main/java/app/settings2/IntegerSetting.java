/*
 * Wraps one int value that starts at 0 and that reset returns to 0; isValid accepts any int,
 * negative values included.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class IntegerSetting implements Cursor2 {
    @Override public void reset() { value = 0; }
    @Override public Cursor2 copy() { IntegerSetting c = new IntegerSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((IntegerSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public int value = 0;
}
