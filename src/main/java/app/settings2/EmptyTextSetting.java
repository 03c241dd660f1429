/*
 * Stores a string value that starts empty; reset puts it back to empty, and isValid returns true
 * regardless of its content.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptyTextSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptyTextSetting c = new EmptyTextSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptyTextSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
