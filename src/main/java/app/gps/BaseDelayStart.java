package app.gps;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gps.base.delay_start, kept in the parser's extras.
 */
public class BaseDelayStart extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new BaseDelayStart();
    }
}
