package app.remote;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.ports.remote.addr, kept in the parser's extras.
 */
public class RemoteAddress extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new RemoteAddress();
    }
}
