package com.bratania.stxgnsscore.nmeaparser;

/**
 * A receiver reply kept as its text in the parser's extras: the common body of the one-value reply holders
 * (app.antenna, app.device, app.gps, app.network, app.radio ...), each of which only names its own kind.
 */
public abstract class TextReplyCursor implements ParserState.Cursor2 {
    public String value = "";

    /** A new empty holder of the same kind. */
    protected abstract TextReplyCursor create();

    @Override
    public void reset() {
        value = "";
    }

    @Override
    public ParserState.Cursor2 copy() {
        TextReplyCursor c = create();
        c.copyFrom(this);
        return c;
    }

    @Override
    public boolean copyFrom(ParserState.Cursor2 other) {
        value = ((TextReplyCursor) other).value;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
