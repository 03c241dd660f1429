/*
 * A ParserState.Cursor2 holding one string that reset clears, copy duplicates and copyFrom
 * overwrites; isValid always returns true.
 */
package app.nmea.text;

import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class TextValueA implements ParserState.Cursor2 {

    public String text = "";

    @Override
    public void reset()
    {
        this.text = "";
    }

    @Override
    public ParserState.Cursor2 copy()
    {
        TextValueA copy = new TextValueA();
        copy.text = this.text;

        return copy;
    }

    @Override
    public boolean copyFrom(ParserState.Cursor2 other)
    {
        // other must be a TextValueA, or the cast throws ClassCastException.
        this.text = ((TextValueA)other).text;

        return true;
    }

    @Override
    public boolean isValid()
    {
        return true;
    }

}
