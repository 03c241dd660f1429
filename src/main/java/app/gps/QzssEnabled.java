package app.gps;

import com.bratania.stxgnsscore.nmeaparser.ParserState;

/**
 * Last reply of the receiver for gnss.gps.qzss, kept in the parser's extras.
 */
public class QzssEnabled implements ParserState.Cursor2 {
    public boolean value = false;

    @Override
    public void reset() {
        value = false;
    }

    @Override
    public ParserState.Cursor2 copy() {
        QzssEnabled c = new QzssEnabled();
        c.copyFrom(this);
        return c;
    }

    @Override
    public boolean copyFrom(ParserState.Cursor2 other) {
        QzssEnabled o = (QzssEnabled) other;
        value = o.value;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
