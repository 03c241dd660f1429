package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.info.hardware_ver, kept in the parser's extras.
 */
public class NetworkHardwareVersion extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new NetworkHardwareVersion();
    }
}
