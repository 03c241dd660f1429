package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.info.bios_ver, kept in the parser's extras.
 */
public class NetworkBiosVersion extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new NetworkBiosVersion();
    }
}
