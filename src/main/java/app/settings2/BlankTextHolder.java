/*
 * Keeps a single text value, empty by default, as ParserState.Cursor2 state; copy builds a new
 * holder with the same text and copyFrom overwrites this one.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState;

// Another empty state holder
public class BlankTextHolder implements ParserState.Cursor2 {
    public String text = "";

    @Override
    public void reset() {
        text = "";
    }

    @Override
    public ParserState.Cursor2 copy() {
        BlankTextHolder result = new BlankTextHolder();
        result.text = this.text;
        return result;
    }

    @Override
    public boolean copyFrom(ParserState.Cursor2 source) {
        // The cast throws ClassCastException when the source is a different Cursor2 class.
        BlankTextHolder other = (BlankTextHolder) source;
        this.text = other.text;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
