/*
 * Holds a string value that defaults to empty; copy returns an independent EmptyZoneSetting, and
 * copyFrom requires an argument of that same class.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptyZoneSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptyZoneSetting c = new EmptyZoneSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptyZoneSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
