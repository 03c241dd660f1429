/*
 * Holds one text value for a ParserState.Cursor2 slot, starting and resetting to "BATTERY"; copy
 * builds an independent holder with the same text.
 */
package app.settings2;

import com.bratania.stxgnsscore.nmeaparser.ParserState;

public class BatteryState implements ParserState.Cursor2 {
    public String text = "BATTERY";

    @Override
    public void reset() {
        text = "BATTERY";
    }

    @Override
    public ParserState.Cursor2 copy() {
        BatteryState result = new BatteryState();
        result.text = this.text;
        return result;
    }

    @Override
    public boolean copyFrom(ParserState.Cursor2 source) {
        // The cast throws ClassCastException when the source is not a BatteryState.
        BatteryState other = (BatteryState) source;
        this.text = other.text;
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
