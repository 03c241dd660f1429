/*
 * Holds one int setting that starts at 1200 and returns there on reset. copy and copyFrom move the
 * number between instances, copyFrom casts other to BaudRate, and isValid accepts any value.
 */
package app.settings3;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class BaudRate implements Cursor2 {
    public int value = 1200;

    @Override
    public void reset() {
        value = 1200;
    }

    @Override
    public Cursor2 copy() {
        BaudRate c = new BaudRate();
        c.value = value;
        return c;
    }

    @Override
    public boolean copyFrom(Cursor2 other) {
        value = ((BaudRate)other).value;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
