/*
 * Stores one string field that starts empty; reset, copy and copyFrom set, duplicate or overwrite
 * that value, and isValid puts no constraint on it.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptyUserSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptyUserSetting c = new EmptyUserSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptyUserSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
