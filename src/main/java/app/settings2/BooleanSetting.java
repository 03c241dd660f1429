/*
 * Wraps a single boolean flag that starts false and that reset clears to false; copyFrom casts its
 * argument, so any other Cursor2 type throws ClassCastException.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class BooleanSetting implements Cursor2 {
    @Override public void reset() { enabled = false; }
    @Override public Cursor2 copy() { BooleanSetting c = new BooleanSetting(); c.enabled = enabled; return c; }
    @Override public boolean copyFrom(Cursor2 o) { enabled = ((BooleanSetting)o).enabled; return true; }
    @Override public boolean isValid() { return true; }
    public boolean enabled = false;
}
