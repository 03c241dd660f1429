/*
 * Carries one string, empty by default and after reset; copy builds a new instance with the same
 * value rather than returning this.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptyTokenSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptyTokenSetting c = new EmptyTokenSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptyTokenSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
