package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.auto_connect, kept in the parser's extras.
 */
public class AutoConnect extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new AutoConnect();
    }
}
