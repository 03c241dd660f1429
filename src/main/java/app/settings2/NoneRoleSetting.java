/*
 * Stores one string that starts and resets to NONE; copyFrom casts its argument to
 * NoneRoleSetting, so other Cursor2 types throw ClassCastException.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class NoneRoleSetting implements Cursor2 {
    @Override public void reset() { value = "NONE"; }
    @Override public Cursor2 copy() { NoneRoleSetting c = new NoneRoleSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((NoneRoleSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "NONE";
}
