/*
 * Stores one string value, empty until set; copyFrom needs an EmptyHostSetting argument because of
 * its cast, and it never returns false.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptyHostSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptyHostSetting c = new EmptyHostSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptyHostSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
