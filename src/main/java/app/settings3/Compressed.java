/*
 * Holds one boolean flag that starts false and returns to false on reset. copy and copyFrom
 * transfer the flag, copyFrom casts other to Compressed, and isValid always reports true.
 */
package app.settings3;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class Compressed implements Cursor2 {
    public boolean value = false;

    @Override
    public void reset() {
        value = false;
    }

    @Override
    public Cursor2 copy() {
        Compressed c = new Compressed();
        c.value = value;
        return c;
    }

    @Override
    public boolean copyFrom(Cursor2 other) {
        value = ((Compressed)other).value;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
