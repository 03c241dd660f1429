package app.gps;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gps.rtkfixmode, kept in the parser's extras.
 */
public class RtkFixMode extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new RtkFixMode();
    }
}
