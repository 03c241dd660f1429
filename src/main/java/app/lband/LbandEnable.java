/*
 * Holds the receiver's L-band on/off reply as a boolean that starts false and returns to false on
 * reset. copy builds a new instance through copyFrom, and isValid is always true.
 */
package app.lband;

import com.bratania.stxgnsscore.nmeaparser.ParserState;

/**
 * Last reply of the receiver for gnss.lband.enable, kept in the parser's extras.
 */
public class LbandEnable implements ParserState.Cursor2 {
    public boolean value = false;

    @Override
    public void reset() {
        value = false;
    }

    @Override
    public ParserState.Cursor2 copy() {
        LbandEnable c = new LbandEnable();
        c.copyFrom(this);
        return c;
    }

    @Override
    public boolean copyFrom(ParserState.Cursor2 other) {
        // Throws ClassCastException when other is a different cursor type.
        LbandEnable o = (LbandEnable) other;
        value = o.value;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
