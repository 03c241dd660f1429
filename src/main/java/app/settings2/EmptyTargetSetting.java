/*
 * Keeps one string setting whose constructor default and reset value are both empty; copy and
 * copyFrom transfer that one field and nothing else.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptyTargetSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptyTargetSetting c = new EmptyTargetSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptyTargetSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
