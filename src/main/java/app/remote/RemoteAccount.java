package app.remote;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.ports.remote.account, kept in the parser's extras.
 */
public class RemoteAccount extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new RemoteAccount();
    }
}
