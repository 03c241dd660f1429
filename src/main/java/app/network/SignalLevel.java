package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.signal_level, kept in the parser's extras.
 */
public class SignalLevel extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new SignalLevel();
    }
}
