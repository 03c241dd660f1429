package app.antenna;

import com.bratania.stxgnsscore.nmeaparser.ParserState;

/**
 * Last reply of the receiver for gnss.antenna.hl1, kept in the parser's extras.
 */
public class AntennaL1Height implements ParserState.Cursor2 {
    public String value = "";

    @Override
    public void reset() {
        value = "";
    }

    @Override
    public ParserState.Cursor2 copy() {
        AntennaL1Height c = new AntennaL1Height();
        c.copyFrom(this);
        return c;
    }

    @Override
    public boolean copyFrom(ParserState.Cursor2 other) {
        AntennaL1Height o = (AntennaL1Height) other;
        value = o.value;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
