package app.remote;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.ports.remote.password, kept in the parser's extras.
 */
public class RemotePassword extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new RemotePassword();
    }
}
