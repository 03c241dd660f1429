/*
 * Holds a string setting that defaults to empty; copyFrom on a null argument throws
 * NullPointerException when it reads the field, because casting null succeeds.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EmptyCommentSetting implements Cursor2 {
    @Override public void reset() { value = ""; }
    @Override public Cursor2 copy() { EmptyCommentSetting c = new EmptyCommentSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EmptyCommentSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "";
}
