/*
 * Keeps one string that is set to ROVER at first and by reset; copyFrom overwrites it from another
 * RoverRoleSetting and returns true whenever the cast succeeds.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class RoverRoleSetting implements Cursor2 {
    @Override public void reset() { value = "ROVER"; }
    @Override public Cursor2 copy() { RoverRoleSetting c = new RoverRoleSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((RoverRoleSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "ROVER";
}
