/*
 * Stores one text value for a ParserState.Cursor2 slot, empty at construction and after reset;
 * isValid accepts every value.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class BlankTextState implements ParserState.Cursor2 {
    public String text = "";

    @Override
    public void reset() {
        text = "";
    }

    @Override
    public ParserState.Cursor2 copy() {
        BlankTextState result = new BlankTextState();
        result.text = this.text;
        return result;
    }

    @Override
    public boolean copyFrom(ParserState.Cursor2 source) {
        // Throws ClassCastException unless the source is a BlankTextState.
        BlankTextState other = (BlankTextState) source;
        this.text = other.text;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
