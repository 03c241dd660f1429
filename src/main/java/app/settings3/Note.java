/*
 * Holds one String setting, empty by default. reset empties it, copy returns a new instance
 * sharing the same immutable string, copyFrom casts other to Note, and isValid always returns
 * true.
 */
package app.settings3;

import com.bratania.stxgnsscore.nmeaparser.ParserState.Cursor2;

public class Note implements Cursor2 {
    public String value = "";

    @Override public void reset() {
        value = "";
    }

    @Override
    public Cursor2 copy() {
        Note c = new Note();
        c.value = this.value;
        return c;
    }

    @Override
    public boolean copyFrom(Cursor2 other) {
        value = ((Note)other).value;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
