/*
 * Holds one integer reply value as a ParserState.Cursor2: reset zeroes it, copy builds a new
 * instance through copyFrom, and isValid always reports true.
 */
package app.remote;

import com.bratania.stxgnsscore.nmeaparser.ParserState;

/**
 * Last reply of the receiver for gnss.ports.remote.upload, kept in the parser's extras.
 */
public class RemoteUpload implements ParserState.Cursor2 {
    public int value;

    @Override
    public void reset() {
        value = 0;
    }

    @Override
    public ParserState.Cursor2 copy() {
        RemoteUpload c = new RemoteUpload();
        c.copyFrom(this);
        return c;
    }

    @Override
    public boolean copyFrom(ParserState.Cursor2 other) {
        // Throws ClassCastException if other is not a RemoteUpload.
        RemoteUpload o = (RemoteUpload) other;
        value = o.value;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
