/*
 * Holds one String setting, empty by default. reset restores the empty string, copy returns a new
 * instance sharing the same immutable string, copyFrom casts other to Path2, and isValid always
 * returns true.
 */
package app.settings3;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class Path2 implements Cursor2 {
    public String value = "";

    @Override
    public void reset() {
        value = "";
    }

    @Override
    public Cursor2 copy() {
        Path2 c = new Path2();
        c.value = value;
        return c;
    }

    @Override
    public boolean copyFrom(Cursor2 other) {
        value = ((Path2)other).value;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
