/*
 * Holds a string whose construction and reset value is ROVER; copy gives a new instance with the
 * current value, and isValid never rejects a value.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class RoverModeSetting implements Cursor2 {
    @Override public void reset() { value = "ROVER"; }
    @Override public Cursor2 copy() { RoverModeSetting c = new RoverModeSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((RoverModeSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "ROVER";
}
