/*
 * Holds one text value for a ParserState.Cursor2 slot that starts and resets to "0"; isValid
 * accepts any text.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState;

// Zero text state
public class ZeroTextState implements ParserState.Cursor2 {
    public String text = "0";

    @Override
    public void reset() {
        text = "0";
    }

    @Override
    public ParserState.Cursor2 copy() {
        ZeroTextState result = new ZeroTextState();
        result.text = this.text;
        return result;
    }

    @Override
    public boolean copyFrom(ParserState.Cursor2 source) {
        // Throws ClassCastException when the source is not a ZeroTextState.
        ZeroTextState other = (ZeroTextState) source;
        this.text = other.text;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
