/*
 * Carries one string setting, empty by default; reset, copy and copyFrom touch only value, and
 * copyFrom always reports true once its cast succeeds.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptyProfileSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptyProfileSetting c = new EmptyProfileSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptyProfileSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
