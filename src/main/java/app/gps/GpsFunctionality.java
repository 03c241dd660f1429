package app.gps;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gps.info.functionality, kept in the parser's extras.
 */
public class GpsFunctionality extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new GpsFunctionality();
    }
}
