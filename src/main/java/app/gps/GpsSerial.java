package app.gps;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gps.info.serial, kept in the parser's extras.
 */
public class GpsSerial extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new GpsSerial();
    }
}
