/*
 * Keeps a string value that starts empty; copyFrom with a null argument fails with
 * NullPointerException on the field read rather than returning false.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptyRegionSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptyRegionSetting c = new EmptyRegionSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptyRegionSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
