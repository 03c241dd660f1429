/*
 * Holds one boolean flag, false by default, for the Cursor2 contract. reset clears it, copy and
 * copyFrom carry the flag across, copyFrom casts other to Active, and isValid always returns true.
 */
package app.settings3;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class Active implements Cursor2 {
    public boolean value = false;

    @Override
    public void reset() {
        value = false;
    }

    @Override
    public Cursor2 copy() {
        Active c = new Active();
        c.value = value;
        return c;
    }

    @Override
    public boolean copyFrom(Cursor2 other) {
        value = ((Active)other).value;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
