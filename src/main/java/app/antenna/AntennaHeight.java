package app.antenna;

import com.bratania.stxgnsscore.nmeaparser.ParserState;

/**
 * Last reply of the receiver for gnss.antenna.h, kept in the parser's extras.
 */
public class AntennaHeight implements ParserState.Cursor2 {
    public String value = "";

    @Override
    public void reset() {
        value = "";
    }

    @Override
    public ParserState.Cursor2 copy() {
        AntennaHeight c = new AntennaHeight();
        c.copyFrom(this);
        return c;
    }

    @Override
    public boolean copyFrom(ParserState.Cursor2 other) {
        AntennaHeight o = (AntennaHeight) other;
        value = o.value;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
