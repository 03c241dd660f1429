/*
 * Parser cursor state holding one string that starts empty and resets to empty; copy and copyFrom
 * transfer it between cursors.
 */
package nmea.state;

import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class AddressState implements ParserState.Cursor2 {
    public String value = "";

    @Override
    public void reset() {
        value = "";
    }

    @Override
    public ParserState.Cursor2 copy() {
        AddressState reply = new AddressState();
        reply.value = value;
        return reply;
    }

    @Override
    public boolean copyFrom(ParserState.Cursor2 scopy) {
        // The cast is unchecked, so a cursor of another class throws ClassCastException; otherwise
        // it returns true.
        value = ((AddressState) scopy).value;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
