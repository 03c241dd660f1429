package app.gps;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gps.info.bios_ver, kept in the parser's extras.
 */
public class GpsBiosVersion extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new GpsBiosVersion();
    }
}
