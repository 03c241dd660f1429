/*
 * Parser cursor state holding one flag that starts false and resets to false; copy and copyFrom
 * transfer it between cursors.
 */
package nmea.state;

import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class FlagState implements ParserState.Cursor2 {
    public boolean flag = false;

    @Override
    public void reset() {
        flag = false;
    }

    @Override
    public ParserState.Cursor2 copy() {
        FlagState reply = new FlagState();
        reply.flag = flag;
        return reply;
    }

    @Override
    public boolean copyFrom(ParserState.Cursor2 scopy) {
        // The cast is unchecked, so a cursor of another class throws ClassCastException; otherwise
        // it returns true.
        flag = ((FlagState) scopy).flag;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
