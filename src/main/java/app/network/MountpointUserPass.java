package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.mountpointuserpass, kept in the parser's extras.
 */
public class MountpointUserPass extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new MountpointUserPass();
    }
}
