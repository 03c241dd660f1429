package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.errorcode, kept in the parser's extras.
 */
public class NetworkErrorCode extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new NetworkErrorCode();
    }
}
