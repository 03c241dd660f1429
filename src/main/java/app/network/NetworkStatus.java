package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.status, kept in the parser's extras.
 */
public class NetworkStatus extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new NetworkStatus();
    }
}
