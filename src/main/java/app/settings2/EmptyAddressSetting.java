/*
 * Keeps one public string value, empty by default and after reset; isValid returns true for every
 * value, including a null assigned directly to the field.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptyAddressSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptyAddressSetting c = new EmptyAddressSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptyAddressSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
