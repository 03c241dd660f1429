package app.gps;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gps.ele_mask, kept in the parser's extras.
 */
public class ElevationMask extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new ElevationMask();
    }
}
