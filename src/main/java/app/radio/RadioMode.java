package app.radio;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.radio.mode, kept in the parser's extras.
 */
public class RadioMode extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new RadioMode();
    }
}
