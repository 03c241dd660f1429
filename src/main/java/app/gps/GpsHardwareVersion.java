package app.gps;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gps.info.hardware_ver, kept in the parser's extras.
 */
public class GpsHardwareVersion extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new GpsHardwareVersion();
    }
}
