package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.mode, kept in the parser's extras.
 */
public class NetworkMode extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new NetworkMode();
    }
}
