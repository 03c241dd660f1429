package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.info.serial, kept in the parser's extras.
 */
public class NetworkSerial extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new NetworkSerial();
    }
}
