package app.gps;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gps.base.site_id, kept in the parser's extras.
 */
public class BaseSiteId extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new BaseSiteId();
    }
}
