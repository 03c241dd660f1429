package app.gps;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gps.info.manifacture_date, kept in the parser's extras.
 */
public class GpsManufactureDate extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new GpsManufactureDate();
    }
}
