package app.gps;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gps.base.auto_base, kept in the parser's extras.
 */
public class AutoBase extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new AutoBase();
    }
}
