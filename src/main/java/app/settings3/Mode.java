/*
 * Holds one String setting whose default, restored by reset, is "NORMAL". copy and copyFrom share
 * the immutable string between instances, copyFrom casts other to Mode, and isValid accepts any
 * value.
 */
package app.settings3;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class Mode implements Cursor2 {
    public String value = "NORMAL";

    @Override
    public void reset() {
        value = "NORMAL";
    }

    @Override
    public Cursor2 copy() {
        Mode c = new Mode();
        c.value = value;
        return c;
    }

    @Override
    public boolean copyFrom(Cursor2 other) {
        value = ((Mode)other).value;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
