package app.radio;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.radio.available_mode, kept in the parser's extras.
 */
public class RadioAvailableMode extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new RadioAvailableMode();
    }
}
