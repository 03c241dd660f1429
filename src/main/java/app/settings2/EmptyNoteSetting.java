/*
 * Keeps one string value, empty at construction and after reset; copyFrom casts to
 * EmptyNoteSetting, so a different Cursor2 implementation raises ClassCastException.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptyNoteSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptyNoteSetting c = new EmptyNoteSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptyNoteSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
