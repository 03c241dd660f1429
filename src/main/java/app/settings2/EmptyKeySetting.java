/*
 * Carries a string that starts empty and that reset returns to empty; copy yields a separate
 * holder, so a later assignment to one value leaves the other unchanged.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptyKeySetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptyKeySetting c = new EmptyKeySetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptyKeySetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
