package app.gps;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gps.base.diff_type, kept in the parser's extras.
 */
public class BaseDiffType extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new BaseDiffType();
    }
}
