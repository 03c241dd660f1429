package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.port, kept in the parser's extras.
 */
public class NetworkPort extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new NetworkPort();
    }
}
