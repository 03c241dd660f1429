/*
 * Wraps a string that starts empty; copyFrom overwrites value from another EmptySuffixSetting and
 * returns true, and it throws ClassCastException for any other Cursor2 type.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptySuffixSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptySuffixSetting c = new EmptySuffixSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptySuffixSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
