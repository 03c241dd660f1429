package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.info.imei, kept in the parser's extras.
 */
public class NetworkImei extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new NetworkImei();
    }
}
