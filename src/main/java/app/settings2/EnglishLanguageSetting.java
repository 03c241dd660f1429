/*
 * Holds a string that starts as ENGLISH, and reset restores ENGLISH rather than an empty string;
 * copy and copyFrom carry any value across, and isValid accepts all of them.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class EnglishLanguageSetting implements Cursor2 {
    @Override public void reset() { value = "ENGLISH"; }
    @Override public Cursor2 copy() { EnglishLanguageSetting c = new EnglishLanguageSetting(); c.value = value; return c; }
    @Override public boolean copyFrom(Cursor2 o) { value = ((EnglishLanguageSetting)o).value; return true; }
    @Override public boolean isValid() { return true; }
    public String value = "ENGLISH";
}
