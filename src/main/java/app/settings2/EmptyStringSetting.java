/*
 * Stores one string field that defaults to and resets to empty; isValid accepts every state, so
 * this class rejects no value.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptyStringSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptyStringSetting c = new EmptyStringSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptyStringSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
