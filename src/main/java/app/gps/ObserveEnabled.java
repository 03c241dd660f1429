package app.gps;

import com.bratania.stxgnsscore.nmeaparser.ParserState;

/**
 * Last reply of the receiver for gnss.gps.observe, kept in the parser's extras.
 */
public class ObserveEnabled implements ParserState.Cursor2 {
    public boolean value = false;

    @Override
    public void reset() {
        value = false;
    }

    @Override
    public ParserState.Cursor2 copy() {
        ObserveEnabled c = new ObserveEnabled();
        c.copyFrom(this);
        return c;
    }

    @Override
    public boolean copyFrom(ParserState.Cursor2 other) {
        ObserveEnabled o = (ObserveEnabled) other;
        value = o.value;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
