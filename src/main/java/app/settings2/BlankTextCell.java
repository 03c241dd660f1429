/*
 * Holds one text value for a ParserState.Cursor2 slot that starts and resets to the empty string;
 * isValid always reports true, so any text is accepted.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class BlankTextCell implements ParserState.Cursor2 {
    public String text = "";

    @Override
    public void reset() {
        text = "";
    }

    @Override
    public ParserState.Cursor2 copy() {
        BlankTextCell result = new BlankTextCell();
        result.text = this.text;
        return result;
    }

    @Override
    public boolean copyFrom(ParserState.Cursor2 source) {
        // Throws ClassCastException if the source is another Cursor2 type.
        BlankTextCell other = (BlankTextCell) source;
        this.text = other.text;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
