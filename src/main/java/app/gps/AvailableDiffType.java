package app.gps;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gps.base.available_diff_type, kept in the parser's extras.
 */
public class AvailableDiffType extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new AvailableDiffType();
    }
}
