package app.gps;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gps.status, kept in the parser's extras.
 */
public class GpsStatus extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new GpsStatus();
    }
}
