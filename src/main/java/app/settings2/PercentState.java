/*
 * Carries a percent string and a text string as ParserState.Cursor2 state; a new instance and a
 * reset one both hold "0%" and empty text.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState;

// Percentage + text state
public class PercentState implements ParserState.Cursor2 {
    public String percent;
    public String text;

    public PercentState() {
        // Initialising through reset keeps the defaults in one place; copy starts from them and
        // then overwrites both fields.
        reset();
    }

    @Override
    public void reset() {
        percent = "0%";
        text = "";
    }

    @Override
    public ParserState.Cursor2 copy() {
        PercentState result = new PercentState();
        result.percent = this.percent;
        result.text = this.text;
        return result;
    }

    @Override
    public boolean copyFrom(ParserState.Cursor2 source) {
        // Throws ClassCastException when the source is not a PercentState.
        PercentState other = (PercentState) source;
        this.percent = other.percent;
        this.text = other.text;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
