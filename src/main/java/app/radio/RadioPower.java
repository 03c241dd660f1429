package app.radio;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.radio.power, kept in the parser's extras.
 */
public class RadioPower extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new RadioPower();
    }
}
