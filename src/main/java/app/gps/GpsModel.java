package app.gps;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gps.info.model, kept in the parser's extras.
 */
public class GpsModel extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new GpsModel();
    }
}
