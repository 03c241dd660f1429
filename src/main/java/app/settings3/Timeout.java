/*
 * Holds one int setting that starts at 30 and returns there on reset. copy and copyFrom move the
 * number between instances, copyFrom casts other to Timeout, and isValid accepts any value,
 * including negatives.
 */
package app.settings3;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class Timeout implements Cursor2 {
    public int value = 30;

    @Override
    public void reset() {
        value = 30;
    }

    @Override
    public Cursor2 copy() {
        Timeout c = new Timeout();
        c.value = value;
        return c;
    }

    @Override
    public boolean copyFrom(Cursor2 other) {
        value = ((Timeout)other).value;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
