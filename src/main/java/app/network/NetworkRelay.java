package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.relay, kept in the parser's extras.
 */
public class NetworkRelay extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new NetworkRelay();
    }
}
