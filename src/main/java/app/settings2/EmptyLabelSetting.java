/*
 * Holds one public string that defaults to empty; callers read and write value directly, while
 * reset, copy and copyFrom only set, duplicate or overwrite it.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptyLabelSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptyLabelSetting c = new EmptyLabelSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptyLabelSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
