/*
 * Keeps a single string value initialised to empty; copyFrom returns true every time it completes,
 * so its result never signals a failed copy.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptyUnitSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptyUnitSetting c = new EmptyUnitSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptyUnitSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
