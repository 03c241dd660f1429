package app.remote;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.ports.remote.port, kept in the parser's extras.
 */
public class RemotePort extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new RemotePort();
    }
}
