package app.gps;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.gps.artk, kept in the parser's extras.
 */
public class ArtkMode extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new ArtkMode();
    }
}
