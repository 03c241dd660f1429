/*
 * Holds one string value, empty until assigned; copy gives a separate holder, so reassigning the
 * copy's value leaves the source unchanged.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptyTagSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptyTagSetting c = new EmptyTagSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptyTagSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
