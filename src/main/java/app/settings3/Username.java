/*
 * Holds one String setting, empty by default. reset restores the empty string, copy returns a new
 * instance sharing the same immutable string, copyFrom casts other to Username, and isValid always
 * returns true.
 */
package app.settings3;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class Username implements Cursor2 {
    public String value = "";

    @Override
    public void reset() {
        value = "";
    }

    @Override
    public Cursor2 copy() {
        Username c = new Username();
        c.value = value;
        return c;
    }

    @Override
    public boolean copyFrom(Cursor2 other) {
        value = ((Username)other).value;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
