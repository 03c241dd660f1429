package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.baud, kept in the parser's extras.
 */
public class NetworkBaud extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new NetworkBaud();
    }
}
