package app.antenna;

import com.bratania.stxgnsscore.nmeaparser.ParserState;

/**
 * Last reply of the receiver for gnss.antenna.r, kept in the parser's extras.
 */
public class AntennaRadius implements ParserState.Cursor2 {
    public String value = "";

    @Override
    public void reset() {
        value = "";
    }

    @Override
    public ParserState.Cursor2 copy() {
        AntennaRadius c = new AntennaRadius();
        c.copyFrom(this);
        return c;
    }

    @Override
    public boolean copyFrom(ParserState.Cursor2 other) {
        AntennaRadius o = (AntennaRadius) other;
        value = o.value;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
