package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.mountpoint, kept in the parser's extras.
 */
public class Mountpoint extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new Mountpoint();
    }
}
