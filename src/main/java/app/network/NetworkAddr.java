package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.addr, kept in the parser's extras.
 */
public class NetworkAddr extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new NetworkAddr();
    }
}
