package app.network;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.network.info.firmware_ver, kept in the parser's extras.
 */
public class NetworkFirmwareVersion extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new NetworkFirmwareVersion();
    }
}
