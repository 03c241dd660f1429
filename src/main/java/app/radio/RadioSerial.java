package app.radio;

import com.bratania.stxgnsscore.nmeaparser.TextReplyCursor;

/**
 * Last reply of the receiver for gnss.radio.info.serial, kept in the parser's extras.
 */
public class RadioSerial extends TextReplyCursor {
    @Override
    protected TextReplyCursor create() {
        return new RadioSerial();
    }
}
