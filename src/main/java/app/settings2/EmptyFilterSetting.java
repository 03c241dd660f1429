/*
 * Keeps one string field that starts and resets to empty; copy and copyFrom move only that field,
 * so reset followed by copyFrom equals a plain copyFrom.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptyFilterSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptyFilterSetting c = new EmptyFilterSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptyFilterSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
