package app.antenna;

import com.bratania.stxgnsscore.nmeaparser.ParserState;

/**
 * Last reply of the receiver for gnss.antenna.hl2, kept in the parser's extras.
 */
public class AntennaL2Height implements ParserState.Cursor2 {
    public String value = "";

    @Override
    public void reset() {
        value = "";
    }

    @Override
    public ParserState.Cursor2 copy() {
        AntennaL2Height c = new AntennaL2Height();
        c.copyFrom(this);
        return c;
    }

    @Override
    public boolean copyFrom(ParserState.Cursor2 other) {
        AntennaL2Height o = (AntennaL2Height) other;
        value = o.value;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
