package app.radio;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.radio.baud, kept in the parser's extras.
 */
public class RadioBaud extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new RadioBaud();
    }
}
