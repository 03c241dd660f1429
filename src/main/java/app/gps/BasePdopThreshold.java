package app.gps;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gps.base.pdop_threshold, kept in the parser's extras.
 */
public class BasePdopThreshold extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new BasePdopThreshold();
    }
}
