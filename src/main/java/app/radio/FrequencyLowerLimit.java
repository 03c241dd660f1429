package app.radio;

import com.bratania.stxgnsscore.nmeaparser.ParserState;

/**
 * Last reply of the receiver for gnss.radio.freq_lower_limit, kept in the parser's extras.
 */
public class FrequencyLowerLimit implements ParserState.Cursor2 {
    public String value = "";

    @Override
    public void reset() {
        value = "";
    }

    @Override
    public ParserState.Cursor2 copy() {
        FrequencyLowerLimit c = new FrequencyLowerLimit();
        c.copyFrom(this);
        return c;
    }

    @Override
    public boolean copyFrom(ParserState.Cursor2 other) {
        FrequencyLowerLimit o = (FrequencyLowerLimit) other;
        value = o.value;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
