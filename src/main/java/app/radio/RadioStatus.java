package app.radio;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.radio.status, kept in the parser's extras.
 */
public class RadioStatus extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new RadioStatus();
    }
}
