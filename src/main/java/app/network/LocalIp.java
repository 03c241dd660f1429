package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.local_ip, kept in the parser's extras.
 */
public class LocalIp extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new LocalIp();
    }
}
