package app.external;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.external.baud, kept in the parser's extras.
 */
public class ExternalBaud extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new ExternalBaud();
    }
}
